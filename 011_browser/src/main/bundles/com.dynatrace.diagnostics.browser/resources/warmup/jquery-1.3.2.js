// A sample script for the instrumentation engine's warm-up: a list of items and its helpers.
(function (global) {
    function List(items) {
        this.items = items || [];
    }

    List.prototype = {
        each: function (fn) {
            for (var i = 0; i < this.items.length; i++) {
                if (fn.call(this.items[i], i, this.items[i]) === false) {
                    break;
                }
            }
            return this;
        },
        map: function (fn) {
            var out = [];
            this.each(function (i, item) {
                out.push(fn(item, i));
            });
            return new List(out);
        },
        size: function () {
            return this.items.length;
        }
    };

    global.list = function (items) {
        return new List(items);
    };
})(this);
