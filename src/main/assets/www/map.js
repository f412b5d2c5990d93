// Shared by the map pages: a plain area where items are placed from latitude/longitude by an
// equirectangular projection around a centre, at k pixels per degree. No tiles, no network.
// Drag pans, the +/- buttons zoom.
var MAP = (function () {
  var el = document.getElementById('map'), NS = 'http://www.w3.org/2000/svg';
  var svg = el.appendChild(document.createElementNS(NS, 'svg'));
  var items = [], v = { lat: -6.2, lon: 106.8, k: 400, set: false }, STREET = 20000;
  function num(s) { var n = parseFloat(s); return isFinite(n) ? n : null; }
  function ok(lat, lon) { return num(lat) !== null && num(lon) !== null && Math.abs(lat) <= 90 && Math.abs(lon) <= 180; }
  function f() { return Math.cos(v.lat * Math.PI / 180); }
  function px(lat, lon) {
    return [el.clientWidth / 2 + (lon - v.lon) * v.k * f(), el.clientHeight / 2 - (lat - v.lat) * v.k];
  }
  function place(it) {
    if (it.pts) {
      it.node.setAttribute('points', it.pts.map(function (p) { return px(p[0], p[1]).join(','); }).join(' '));
    } else {
      var p = px(it.lat, it.lon);
      it.node.style.left = p[0] + 'px';
      it.node.style.top = p[1] + 'px';
    }
  }
  function render() { items.forEach(place); }
  function center(lat, lon, k) {
    if (!ok(lat, lon)) return;
    v.lat = num(lat); v.lon = num(lon); v.set = true;
    if (k) v.k = k;
    render();
  }
  function keep(it) { items.push(it); place(it); return it; }
  // Puts node at (lat, lon) in group; returns the item, or null for a missing position.
  function add(lat, lon, node, group) {
    if (!ok(lat, lon)) return null;
    if (!v.set) center(lat, lon, STREET);
    node.classList.add('item');
    el.appendChild(node);
    return keep({ lat: num(lat), lon: num(lon), node: node, group: group });
  }
  // Draws a line through pts ([[lat, lon], ...]).
  function line(pts, group, colour) {
    var n = svg.appendChild(document.createElementNS(NS, 'polyline'));
    n.setAttribute('style', 'fill:none;stroke-width:4;stroke-linejoin:round;stroke:' + (colour || '#1e6fd9'));
    return keep({ pts: pts, node: n, group: group });
  }
  function remove(it) {
    if (!it) return;
    it.node.remove();
    items = items.filter(function (x) { return x !== it; });
  }
  // Removes every item of group, or everything when no group is given.
  function clear(group) {
    items.filter(function (x) { return !group || x.group === group; }).forEach(remove);
  }
  // Centres on pts and picks the scale that shows them all.
  function fit(pts) {
    if (!pts.length) return;
    var la = pts.map(function (p) { return p[0]; }), lo = pts.map(function (p) { return p[1]; });
    var a = Math.min.apply(0, la), b = Math.max.apply(0, la), c = Math.min.apply(0, lo), d = Math.max.apply(0, lo);
    center((a + b) / 2, (c + d) / 2);
    v.k = Math.min(STREET * 4, 0.8 * Math.min(el.clientHeight / (b - a || 1e-9), el.clientWidth / ((d - c || 1e-9) * f())));
    render();
  }
  // Page position (clientX, clientY) to [lat, lon].
  function toLatLon(x, y) {
    var r = el.getBoundingClientRect();
    return [v.lat - (y - r.top - el.clientHeight / 2) / v.k, v.lon + (x - r.left - el.clientWidth / 2) / (v.k * f())];
  }
  // Image of src (path relative to www/) rotated by deg, with an optional label under it.
  function icon(src, deg, label) {
    var d = document.createElement('div'), i = d.appendChild(document.createElement('img'));
    i.src = src;
    i.style.transform = 'rotate(' + (num(deg) || 0) + 'deg)';
    if (label) d.appendChild(document.createElement('div')).className = 'lbl';
    if (label) d.lastChild.textContent = label;
    return d;
  }
  // Element with lines of text; [text, 'b'] makes a bold line.
  function box(cls, rows) {
    var d = document.createElement('div');
    d.className = cls;
    rows.forEach(function (r) {
      var e = d.appendChild(document.createElement(r[1] || 'div'));
      e.textContent = r[0];
    });
    return d;
  }
  // "a||b||c" (a trailing "||" allowed) to ["a", "b", "c"].
  function list(s) {
    var a = String(s == null ? '' : s).split('||');
    if (a[a.length - 1].trim() === '') a.pop();
    return a.map(function (x) { return x.trim(); });
  }
  var drag = null, moved = false;
  el.addEventListener('pointerdown', function (e) { drag = [e.clientX, e.clientY]; moved = false; });
  el.addEventListener('pointermove', function (e) {
    if (!drag) return;
    var dx = e.clientX - drag[0], dy = e.clientY - drag[1];
    if (!moved && dx * dx + dy * dy < 64) return;
    moved = true;
    drag = [e.clientX, e.clientY];
    v.lat += dy / v.k; v.lon -= dx / (v.k * f());
    render();
  });
  window.addEventListener('pointerup', function () { drag = null; });
  el.addEventListener('click', function (e) { if (moved) { e.stopPropagation(); moved = false; } }, true);
  var ctl = el.appendChild(document.createElement('div'));
  ctl.className = 'ctl';
  [['+', 2], ['\u2212', 0.5]].forEach(function (z) {
    var b = ctl.appendChild(document.createElement('button'));
    b.textContent = z[0];
    b.onclick = function (e) { e.stopPropagation(); v.k *= z[1]; render(); };
  });
  window.addEventListener('resize', render);
  return { add: add, line: line, remove: remove, clear: clear, center: center, fit: fit, toLatLon: toLatLon,
    icon: icon, box: box, list: list, ok: ok, num: num, STREET: STREET, view: v };
})();
