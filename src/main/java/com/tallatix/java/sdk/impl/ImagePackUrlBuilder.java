/*
 * Builds the PNG icon URL for an action by joining a base URL, a mode segment, a slash, an icon
 * tag, a state suffix and ".png". With base B, mode DEFAULT, tag "play" and STATE_PRESSED the
 * result is "Bdefault/play_pressed.png". The base comes from the current policy, then from the
 * session settings, then from the built-in default.
 */
package com.tallatix.java.sdk.impl;

import com.tallatix.java.sdk.Settings;

import java.net.MalformedURLException;
import java.net.URL;

public class ImagePackUrlBuilder {

    public static final Mode DEFAULT = new Mode("default");

    public static class Mode {
        protected final String value;

        private Mode(String value_) {
            value = value_;
        }
    }

    public static final State STATE_PRESSED     = new State("_pressed");
    public static final State STATE_UNPRESSED   = new State("_unpressed");

    public static class State {
        protected final String value;

        private State(String value_) {
            value = value_;
        }
    }

    public static final ImagePackUrlBuilder Instance = new ImagePackUrlBuilder();

    private ImagePackUrlBuilder() {
        // disallow external instances.
    }

    private static final String DEFAULT_IMAGE_PACK_BASE = "http://images.example/imagepack/v2/";

    /**
     * Returns null when no URL string could be built or the string is not a valid URL.
     */
    public URL createImagePackURL(Mode mode, ActionDefinitionImpl action, State state) {

        URL urlIcon = null;
        String imagePackUrl = createImagePackUrl(mode,action,state);
        if (StringUtility.isNotEmpty(imagePackUrl)) {
            try {
                urlIcon = new URL(imagePackUrl);
            } catch (MalformedURLException me) {
                // ignore bad urls.
            }
        }
        return urlIcon;
    }

    /**
     * Returns null when action is null or when both its icon tag and action id are empty; mode and
     * state must not be null because their values are read directly.
     */
    public String createImagePackUrl(Mode mode, ActionDefinitionImpl action, State state) {

        String url = null;

        if (action != null) {

            String imagePackBase = findImagePackBaseUrl();

            // The mode follows the base with no separator added, so the base must end with "/".
            StringBuffer sb = new StringBuffer(imagePackBase);
            sb.append(mode.value);
            sb.append("/");

            String tag = action.getIconTag();
            if (StringUtility.isEmpty(tag)) {
                String actionId = action.getActionId();
                if (StringUtility.isEmpty(actionId)) {
                    return url;
                }
                // Only the action-id fallback is lowercased, so "Play" becomes "play"; a non-empty
                // icon tag is used as given.
                tag = actionId.toLowerCase();
            }
            sb.append(tag);

            sb.append(state.value);
            sb.append(".png");

            url = sb.toString();
        }

        return url;
    }

    /**
     * Each source is used only when the one before it gave a null or empty value, so a result is
     * always returned.
     */
    private String findImagePackBaseUrl() {

        String imagePackBaseUrl = null;

        Policy policy = CurrentPolicy.Instance.getPolicy();
        if (policy != null) {
            imagePackBaseUrl = policy.getImagePackBaseUrl();
        }
        if (StringUtility.isEmpty(imagePackBaseUrl)) {
            SessionImpl session = SessionImpl.getInstance();
            if (session != null) {
                Settings settings = session.getSettings();
                if (settings != null) {
                    imagePackBaseUrl = settings.getImagePackBaseUrl();
                }
            }
        }
        if (StringUtility.isEmpty(imagePackBaseUrl)) {
            imagePackBaseUrl = DEFAULT_IMAGE_PACK_BASE;
        }

        return imagePackBaseUrl;
    }

}
