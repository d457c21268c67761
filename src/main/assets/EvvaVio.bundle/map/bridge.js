// The page side of the native bridge (com.velsanix.wktinterface.CordovaFragment). Calls go out as
// wktNative.exec(service, action, callbackId, argsJson); answers come back as
// cordova.callbackFromNative(callbackId, ok, status, [message], keepCallback).
var cordova = (function () {
    var callbacks = {}, next = 1;
    return {
        exec: function (service, action, args, ok, fail) {
            var id = service + (next++);
            callbacks[id] = {ok: ok, fail: fail};
            wktNative.exec(service, action, id, JSON.stringify(args || []));
        },
        callbackFromNative: function (id, ok, status, args, keep) {
            var cb = callbacks[id];
            if (!cb) {
                return;
            }
            if (!keep) {
                delete callbacks[id];
            }
            var f = ok ? cb.ok : cb.fail;
            if (f) {
                f.apply(null, args);
            }
        }
    };
})();

// The page protocol of the map (JSBridge plugin): commands from the map arrive as objects with
// their name under "method"; events and results go back as postMessage / invokeCallback.
var page = {
    // The page's first command: the query of its URL.
    query: function () {
        var q = {};
        location.search.substring(1).split("&").forEach(function (kv) {
            var i = kv.indexOf("=");
            if (i > 0) {
                q[decodeURIComponent(kv.substring(0, i))] = decodeURIComponent(kv.substring(i + 1));
            }
        });
        return q;
    },
    decode: function (s) {
        return decodeURIComponent(String(s).replace(/\+/g, " "));
    },
    // Commands pushed by the map while the page is open.
    listen: function (onCommand) {
        cordova.exec("JSBridge", "addMessageListener", [], onCommand);
    },
    // Commands the map queued before the page had loaded (the map page only).
    queue: function (onCommand) {
        cordova.exec("JSBridge", "getCommandQueue", [], function (r) {
            JSON.parse(page.decode(r.commandList)).forEach(onCommand);
        });
    },
    post: function (name, params) {
        cordova.exec("JSBridge", "postMessage", [name, encodeURIComponent(JSON.stringify(params || {}))]);
    },
    invokeCallback: function (name, params) {
        cordova.exec("JSBridge", "invokeCallback", [name, encodeURIComponent(JSON.stringify(params || {}))]);
    },
    speak: function (text) {
        cordova.exec("SpeakNative", "speak", [{text: text}]);
    },
    // Answers the map's goBack (a page being popped) and hands the page's own commands on.
    start: function (onCommand) {
        page.listen(function (cmd) {
            if (cmd.method === "goBack") {
                page.invokeCallback("goBackCallback", {});
            } else if (onCommand) {
                onCommand(cmd);
            }
        });
        page.post("pageInitFinished", {});
    }
};
