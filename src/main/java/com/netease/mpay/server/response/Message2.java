/*
 * Defines a message read through title, content and hint getters, with two concrete forms: one
 * that carries only a hint and one that carries a title and content.
 */
package com.netease.mpay.server.response;

public abstract class Message2 extends BaseResponse {

    public abstract String getTitle();

    public abstract String getContent();

    public abstract String getHint();

    /**
     * Only getHint returns data here; getTitle and getContent always return null.
     */
    public static class HintMessage extends Message2 {

        public String hint;

        public HintMessage(String hint) {
            this.hint = hint;
        }

        @Override
        public String getTitle() {
            return null;
        }

        @Override
        public String getContent() {
            return null;
        }

        @Override
        public String getHint() {
            return hint;
        }
    }

    /**
     * Carries a title and content, and getHint always returns null, so the two forms differ in
     * which getters are non-null.
     */
    public static class TitledMessage extends Message2 {

        public String title;
        public String content;

        public TitledMessage(String title, String content) {
            this.title = title;
            this.content = content;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getContent() {
            return content;
        }

        @Override
        public String getHint() {
            return null;
        }
    }
}
