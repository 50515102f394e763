// A sample script for the instrumentation engine's warm-up: classes with a base class.
var Class = {
    create: function (parent, body) {
        var klass = function () {
            this.initialize.apply(this, arguments);
        };
        if (parent) {
            klass.prototype = new parent();
        }
        for (var name in body) {
            klass.prototype[name] = body[name];
        }
        return klass;
    }
};

var Shape = Class.create(null, {
    initialize: function (name) {
        this.name = name;
    },
    area: function () {
        return 0;
    }
});

var Square = Class.create(Shape, {
    initialize: function (side) {
        this.name = "square";
        this.side = side;
    },
    area: function () {
        return this.side * this.side;
    }
});
