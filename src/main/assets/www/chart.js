// Shared by dailyChart.html and speedChart.html (VehicleReport).
// Calls bridge.getter(); null when the bridge or the value is missing.
function read(bridge, getter) {
  try { var s = window[bridge][getter](); return s == null || s === 'null' || s === 'kosong' ? null : String(s); } catch (e) { return null; }
}

// "a||b||c" (a trailing "||" allowed) to ["a", "b", "c"].
function list(s) {
  var a = String(s == null ? '' : s).split('||');
  if (a[a.length - 1].trim() === '') a.pop();
  return a.map(function (x) { return x.trim(); });
}

var MONTHS = { jan: 0, feb: 1, mar: 2, apr: 3, may: 4, mei: 4, jun: 5, jul: 6, aug: 7, agu: 7, agt: 7,
  sep: 8, oct: 9, okt: 9, nov: 10, dec: 11, des: 11 };

// "dd-MM-yyyy HH:mm:ss", "dd MMM yyyy HH:mm:ss", "yyyy-MM-dd HH:mm:ss" or unix seconds to a Date.
function parseTime(s) {
  s = String(s == null ? '' : s).trim();
  var m;
  if (/^\d{9,11}$/.test(s)) return new Date(s * 1000);
  if ((m = s.match(/^(\d{1,2})[-\/ ]([A-Za-z]{3})?[A-Za-z]*(\d{1,2})?[-\/ ](\d{4})[ T]+(\d{1,2}):(\d{2})(?::(\d{2}))?/))) {
    var mo = m[2] ? MONTHS[m[2].toLowerCase()] : m[3] - 1;
    if (mo !== undefined) return new Date(+m[4], mo, +m[1], +m[5], +m[6], +(m[7] || 0));
  }
  if ((m = s.match(/^(\d{4})-(\d{1,2})-(\d{1,2})[ T]+(\d{1,2}):(\d{2})(?::(\d{2}))?/)))
    return new Date(+m[1], m[2] - 1, +m[3], +m[4], +m[5], +(m[6] || 0));
  return null;
}

function two(n) { return (n < 10 ? '0' : '') + n; }
function hm(d) { return two(d.getHours()) + ':' + two(d.getMinutes()); }
function span(ms) { var m = Math.round(ms / 60000); return (m >= 60 ? Math.floor(m / 60) + 'h ' : '') + (m % 60) + 'm'; }
