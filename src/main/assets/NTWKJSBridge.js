// The H5 cashier's bridge to the app, injected into the page by UniH5PayActivity and
// UniHandleUrlActivity. window.postMsgToNative({methodId, reqData}, callback) sends a message to
// the app's AndroidJSBridge; the app answers a message that carries an identifier through
// window.UniSDKNativeCallback(identifier, json), which hands the parsed reply to the callback.
(function () {
    if (typeof window.postMsgToNative === 'function') {
        return;
    }
    var callbacks = {};
    var nextId = 1;
    window.postMsgToNative = function (msg, callback) {
        if (typeof msg === 'string') {
            msg = JSON.parse(msg);
        }
        if (typeof callback === 'function') {
            msg.identifier = msg.identifier || 'cb' + nextId++;
            callbacks[msg.identifier] = callback;
        }
        window.AndroidJSBridge.postMsgToNative(JSON.stringify(msg));
    };
    if (typeof window.UniSDKNativeCallback !== 'function') {
        window.UniSDKNativeCallback = function (identifier, json) {
            var callback = callbacks[identifier];
            delete callbacks[identifier];
            if (callback) {
                callback(JSON.parse(json));
            }
        };
    }
})();
