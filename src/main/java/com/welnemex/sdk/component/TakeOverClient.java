/*
 * Declares the account takeover operations as an abstract client. Every call answers
 * asynchronously through an ISDK.Callback instead of a return value. TakeOverConnectionState is
 * the plain holder that getConnectionState delivers.
 */
package com.welnemex.sdk.component;

import com.welnemex.sdk.frame.ISDK;

/**
 * Account takeover: binding outer (third-party) accounts to the user and importing an account
 * in place of the current one.
 */
public abstract class TakeOverClient {

    /**
     * ConnectTask passes a platform key such as "facebook" as loginType, and the result arrives
     * through the callback.
     */
    public abstract void connectOuter(String loginType, ISDK.Callback<String> callback);

    public abstract void disConnectOuter(String loginType, ISDK.Callback<String> callback);

    public abstract void getConnectionState(ISDK.Callback<TakeOverConnectionState> callback);

    public abstract void getTakeOverAccount(String password, ISDK.Callback<String> callback);

    /**
     * ImportTask calls this with the trimmed account name and the untrimmed password. It hands the
     * String it gets on success to its own callback as a token.
     */
    public abstract void useAccountImport(String account, String password, ISDK.Callback<String> callback);

    public abstract void useOuterImport(String loginType, ISDK.Callback<String> callback);

    /**
     * The takeover state of the user: the takeover account name and whether Twitter is connected.
     */
    public static class TakeOverConnectionState {
        private String takeOverUserName;
        private boolean connectTwitter;

        public String getTakeOverUserName() {
            return takeOverUserName;
        }

        public void setTakeOverUserName(String takeOverUserName) {
            this.takeOverUserName = takeOverUserName;
        }

        public boolean isConnectTwitter() {
            return connectTwitter;
        }

        public void setConnectTwitter(boolean connectTwitter) {
            this.connectTwitter = connectTwitter;
        }
    }
}
