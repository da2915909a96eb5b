/*
 * Holds one mutable global setting that other code reads at run time.
 */
package com.zenrotor.gamesdk;

public class SdkConfig {
    /**
     * Base URL of the server that holds each app's OAID cert as "<pkg>/<pkg>.cert.pem", ending in
     * "/". Empty until the game points it at its server.
     */
    public static String certServer = "";
}
