/*
 * Holds the string fields of a notification, such as title, body, image, thumbnail, sound,
 * deeplink, image mode and campaign id, as a mutable Serializable bean with a plain getter and
 * setter for each field. The shown code reads none of these values itself.
 */
package unnamed;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape. Adding,
 * removing or renaming members changes it, and instances serialized earlier then fail to
 * deserialize.
 */
public final class NotificationPayload implements Serializable {

    /**
     * Every field starts as null and stays null until its setter is called. Readers therefore need
     * to handle null for any value that was never set.
     */
    public String imageMode;
    public String thumbnail;
    public String image;
    public String sound;
    public String title;
    public String body;
    public String deeplink;
    public String campaignId;

    public final String getImageMode() {
        return imageMode;
    }

    public final void setImageMode(String imageMode) {
        this.imageMode = imageMode;
    }

    public final String getThumbnail() {
        return thumbnail;
    }

    public final void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public final String getImage() {
        return image;
    }

    public final void setImage(String image) {
        this.image = image;
    }

    public final String getSound() {
        return sound;
    }

    public final void setSound(String sound) {
        this.sound = sound;
    }

    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getBody() {
        return body;
    }

    public final void setBody(String body) {
        this.body = body;
    }

    public final String getDeeplink() {
        return deeplink;
    }

    public final void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }

    public final String getCampaignId() {
        return campaignId;
    }

    public final void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }
}
