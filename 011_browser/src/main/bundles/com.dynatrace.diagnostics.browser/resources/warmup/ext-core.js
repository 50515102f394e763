// A sample script for the instrumentation engine's warm-up: events and listeners.
var Events = function () {
    this.listeners = {};
};

Events.prototype.on = function (name, fn, scope) {
    (this.listeners[name] = this.listeners[name] || []).push({ fn: fn, scope: scope });
    return this;
};

Events.prototype.fire = function (name) {
    var list = this.listeners[name] || [];
    var args = Array.prototype.slice.call(arguments, 1);
    for (var i = 0; i < list.length; i++) {
        if (list[i].fn.apply(list[i].scope || this, args) === false) {
            return false;
        }
    }
    return true;
};
