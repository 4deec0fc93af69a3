// Stand-in for the feedback SDK's config type (the SDK itself can't be had): the values the app hands over.
package com.uservoice.uservoicesdk;

public abstract class ConfigInterface {
    public abstract int getTopicID();

    public abstract int getForumID();

    public abstract int getPrimaryColor();
}
