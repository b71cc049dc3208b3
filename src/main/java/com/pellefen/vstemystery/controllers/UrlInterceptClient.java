/*
 * Intercepts links followed in the game's WebView. Mailto links open a mail app, and links
 * carrying a #loadImage, #loadVideo or #loadVR marker are routed to the owner's image view, a
 * video player or the VR view. Returning true for these stops the WebView from loading them
 * itself, while any other link gets the default WebViewClient handling.
 */
package com.pellefen.vstemystery.controllers;

import android.content.Intent;
import android.net.MailTo;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pellefen.vstemystery.FreshAiR;
import com.pellefen.vstemystery.controllers.main_ui.VideoActivity;
import com.pellefen.vstemystery.model.vr.VR3dModelObject;
import com.pellefen.vstemystery.support.Logger;

class UrlInterceptClient extends WebViewClient {
    final GameController owner;

    public UrlInterceptClient(GameController owner) {
        super();
        this.owner = owner;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean result;
        // show an email client
        if (url.startsWith("mailto:")) {
            MailTo emailData = MailTo.parse(url);
            Intent i = new Intent(Intent.ACTION_SEND);
            // The to and cc addresses each go in as a one-element array, as EXTRA_EMAIL and
            // EXTRA_CC expect.
            i.putExtra(Intent.EXTRA_EMAIL, new String[]{emailData.getTo()});
            i.putExtra(Intent.EXTRA_TEXT, emailData.getBody());
            i.putExtra(Intent.EXTRA_SUBJECT, emailData.getSubject());
            i.putExtra(Intent.EXTRA_CC, new String[]{emailData.getCc()});
            i.setType("message/rfc822");
            FreshAiR.getInstance().startActivity(i);
            view.reload();
            result = true;
        } else if (url.contains("#loadImage?img=")) {
            // 15 is the length of the marker, so url becomes what follows it. The last four
            // characters are treated as the extension, e.g. "pics/cat.png" becomes
            // "pics/cat_m.png".
            url = url.substring(url.indexOf("#loadImage?img=") + 15);
            String imagePath = url.substring(0, url.length() - 4) + "_m" + url.substring(url.length() - 4);
            owner.imageDetailView.showImage(imagePath);
            result = true;
        } else if (url.contains("#loadVideo?vid=")) {
            // The marker is again 15 characters long, so url becomes the video address that
            // follows it.
            url = url.substring(url.indexOf("#loadVideo?vid=") + 15);
            if (url.contains("youtube.com")) {
                String videoId;
                // The id runs from just after "v=" to the first "&" or the end, e.g.
                // "youtube.com/watch?v=abc12&t=5" gives "abc12".
                int start = url.indexOf("v=") + 2;
                int end = url.indexOf("&");
                if (end == -1) { end = url.length(); }
                videoId = url.substring(start, end);
                owner.playYouTubeVideo(videoId);
            } else {
                Intent intent = new Intent(FreshAiR.getCurrent(), VideoActivity.class);
                intent.putExtra("videoPath", url);
                FreshAiR.getCurrent().startActivity(intent);
            }
            result = true;
        } else if (url.contains("#loadVR")) {
            // The class must match exactly, so a subclass of VR3dModelObject takes the error
            // branch; the link is consumed either way.
            if (owner.currentContent.getClass() == VR3dModelObject.class) {
                VR3dModelObject vrObject = (VR3dModelObject) owner.currentContent;
                owner.startVrView(vrObject.targets.toArray(new String[vrObject.targets.size()]), vrObject.modelSet);
            } else {
                Logger.info("Error loading VR, the Object type is incorrect.");
            }
            result = true;
        } else {
            result = super.shouldOverrideUrlLoading(view, url);
        }

        return result;
    }
}
