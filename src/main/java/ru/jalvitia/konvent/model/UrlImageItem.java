/*
 * Lets any item expose an image URL through getImageUrl().
 */
package ru.jalvitia.konvent.model;

public interface UrlImageItem {
    String getImageUrl();
}
