// Shared by knob1..6.html, knob5Cadangan.html and alerts.html. Dashboard reloads these pages
// every minute with fresh counts in its bridge (WebAppInterfaceDashboard); a tap calls
// pindahIntent with the filter ListVehicle uses for that count.
function count(bridge, getter) {
  try { var n = parseInt(window[bridge][getter](), 10); return isNaN(n) ? null : n; } catch (e) { return null; }
}

function pindah(bridge, filter) {
  try { window[bridge].pindahIntent(filter); } catch (e) { console.log(bridge + '.pindahIntent unavailable'); }
}

// A ring whose filled part is this count's share of the total (getJumlah).
function knob(bridge, getter, label, filter, colour) {
  var n = count(bridge, getter), total = count(bridge, 'getJumlah'), C = 2 * Math.PI * 40;
  var part = getter === 'getJumlah' ? 1 : total > 0 ? Math.min(n / total, 1) : 0;
  document.body.style.cssText = 'margin:0;font-family:sans-serif;cursor:pointer';
  document.body.innerHTML = '<svg viewBox="0 0 100 118" style="display:block;width:100%;height:100vh">' +
    '<circle cx="50" cy="50" r="40" fill="none" stroke="#ddd" stroke-width="10"/>' +
    '<circle cx="50" cy="50" r="40" fill="none" stroke="' + colour + '" stroke-width="10" stroke-dasharray="' +
    part * C + ' ' + C + '" transform="rotate(-90 50 50)"/>' +
    '<text x="50" y="59" text-anchor="middle" font-size="26" font-weight="bold">' + (n === null ? '-' : n) + '</text>' +
    '<text x="50" y="113" text-anchor="middle" font-size="13">' + label + '</text></svg>';
  document.body.onclick = function () { pindah(bridge, filter); };
}
