// A sample script for the instrumentation engine's warm-up: modules declared by name.
var modules = {};

function declare(name, parts) {
    var target = modules;
    var names = name.split(".");
    for (var i = 0; i < names.length; i++) {
        if (!target[names[i]]) {
            target[names[i]] = {};
        }
        target = target[names[i]];
    }
    for (var key in parts) {
        target[key] = parts[key];
    }
    return target;
}

declare("app.text", {
    trim: function (s) {
        return s.replace(/^\s+|\s+$/g, "");
    },
    repeat: function (s, n) {
        var out = "";
        while (n-- > 0) {
            out += s;
        }
        return out;
    }
});
