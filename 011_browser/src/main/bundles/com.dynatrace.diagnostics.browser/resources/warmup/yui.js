// A sample script for the instrumentation engine's warm-up: reading a query string.
var Query = {
    parse: function (query) {
        var result = {};
        var pairs = query.charAt(0) === "?" ? query.substring(1).split("&") : query.split("&");
        for (var i = 0; i < pairs.length; i++) {
            var pair = pairs[i].split("=");
            try {
                result[decodeURIComponent(pair[0])] = pair.length > 1 ? decodeURIComponent(pair[1]) : "";
            } catch (e) {
                result[pair[0]] = pair[1];
            }
        }
        return result;
    },
    stringify: function (values) {
        var parts = [];
        for (var key in values) {
            switch (typeof values[key]) {
            case "undefined":
                break;
            default:
                parts.push(encodeURIComponent(key) + "=" + encodeURIComponent(values[key]));
            }
        }
        return parts.join("&");
    }
};
