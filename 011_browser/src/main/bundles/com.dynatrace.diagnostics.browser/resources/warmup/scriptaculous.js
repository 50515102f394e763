// A sample script for the instrumentation engine's warm-up: an animation's steps.
function Effect(from, to, steps) {
    this.from = from;
    this.to = to;
    this.steps = steps;
}

Effect.prototype.position = function (step) {
    var progress = step / this.steps;
    var eased = (-Math.cos(progress * Math.PI) / 2) + 0.5;
    return this.from + (this.to - this.from) * eased;
};

Effect.prototype.run = function (render) {
    var step = 0;
    do {
        render(this.position(step));
        step++;
    } while (step <= this.steps);
};
