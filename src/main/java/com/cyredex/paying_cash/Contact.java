/*
 * Plain data holder that pairs a numeric id with string fields about an item and its author, each
 * read and written through unchecked getters and setters. The two constructors fill different
 * subsets, and any field not passed stays null, or 0 for the id.
 */
package com.cyredex.paying_cash;

public class Contact {

    /**
     * Stays 0 unless the three-argument constructor or setID assigns it.
     */
    int contactId;
    String myId;
    String userId;
    String authorName;
    String avatarPath;
    String creationDate;
    /**
     * Paths are kept exactly as given; nothing here joins them to a base address or checks them.
     */
    String imagePath;
    String likeStatus;
    String title;


    // Empty constructor
    public Contact() {

    }

    // constructor
    public Contact(int contactId, String myId, String userId) {
        this.contactId = contactId;
        this.myId = myId;
        this.userId = userId;
    }

    // constructor
    public Contact(String myId, String userId, String authorName, String avatarPath, String creationDate, String imagePath, String likeStatus, String title) {
        // The eight-argument form takes no contactId, so records built this way keep id 0 until
        // setID is called.
        this.myId = myId;
        this.userId = userId;
        this.authorName = authorName;
        this.avatarPath = avatarPath;
        this.creationDate = creationDate;
        this.imagePath = imagePath;
        this.likeStatus = likeStatus;
        this.title = title;
    }


    // getting ID
    public int getID() {
        // Returns the numeric id, which is separate from the string ids returned by getMyID and
        // getUserId.
        return this.contactId;
    }

    // setting id
    public void setID(int contactId) {
        this.contactId = contactId;
    }

    public String getMyID() {
        return this.myId;
    }

    public void setMyID(String myId) {
        this.myId = myId;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAuthorName() {
        return this.authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAvatarPath() {
        return this.avatarPath;
    }

    public void setAvatarPath(String avatarPath) {
        this.avatarPath = avatarPath;
    }

    public String getCreationDate() {
        return this.creationDate;
    }

    public void setCreationDate(String creationDate) {
        this.creationDate = creationDate;
    }

    public String getImagePath() {
        return this.imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /**
     * Returns likeStatus unchanged; its values are whatever strings the caller stored, since
     * nothing here restricts them.
     */
    public String getLikeStaus() {
        return this.likeStatus;
    }

    public void setLikeStaus(String likeStatus) {
        this.likeStatus = likeStatus;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
