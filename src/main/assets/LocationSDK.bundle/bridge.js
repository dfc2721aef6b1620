// The page's side of the plug-in bridge. wkt.exec calls a plug-in through the host's JavaScript
// interface; the host answers through wkt.callback and raises plug-in events through wkt.event.
var wkt = {
  seq: 0,
  callbacks: {},

  exec: function (service, action, args, success, error) {
    var id = service + (++wkt.seq);
    wkt.callbacks[id] = { success: success, error: error };
    wktHost.exec(service, action, JSON.stringify(args || []), id);
  },

  callback: function (id, ok, message, keep) {
    var cb = wkt.callbacks[id];
    if (!keep) delete wkt.callbacks[id];
    var fn = cb && (ok ? cb.success : cb.error);
    if (fn) fn(message);
  },

  event: function (event) {
    document.dispatchEvent(new CustomEvent('wktevent', { detail: event }));
  },

  // the page's hash parameters: #platform=android&bdid=...
  params: function () {
    var p = {};
    location.hash.substring(1).split('&').forEach(function (pair) {
      var i = pair.indexOf('=');
      if (i > 0) p[pair.substring(0, i)] = decodeURIComponent(pair.substring(i + 1));
    });
    return p;
  }
};
