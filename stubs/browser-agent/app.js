function add(a, b) { return a + b; }
var calc = { twice: function(x) { return add(x, x); } };
calc.twice(add(1, 2));
