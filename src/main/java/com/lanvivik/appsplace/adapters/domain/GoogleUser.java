package com.lanvivik.appsplace.adapters.domain;

/**
 * The signed-in user that the application and the login screens keep; nothing reads it yet.
 */
public class GoogleUser {
}
