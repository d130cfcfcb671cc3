package com.evrorix.kbox;

import android.content.Context;

/**
 * Shared settings: the context last handed to App and the local database schema.
 */
public class Config {
    /**
     * Static, so it is null until something assigns it.
     */
    public static Context sharedContext;

    /**
     * Where the app's server listens: this machine, where its stand-in runs.
     */
    public static final class Server {
        /**
         * These are not final, so host and ports can be changed at run time.
         */
        public static String HOST = "localhost";
        public static int PORT = 18080;
        public static int SECURE_PORT = 18443;
        public static final String SCOPE = "";
        public static final String CONTROLLER = "";
        /**
         * ApiClient fills this header with the session token whenever there is a session.
         */
        public static final String TOKEN_HEADER = "X-Auth-Token";
        /** Where the images of the catalogue are served. */
        public static String MEDIA_HOST = "localhost";
        public static int MEDIA_PORT = 18080;
    }

    /**
     * Tables of kbox.db; the columns are the ones the data sources read and write.
     */
    public static final class Database {
        /**
         * Only videos has a key; in the other tables nothing stops duplicates, so storing the same
         * artist twice gives two rows.
         */
        public static final String[] SQL_CREATE_STMT = {
                "CREATE TABLE users (app_user_id INTEGER, name TEXT, last_names TEXT, mail TEXT)",
                "CREATE TABLE tokens (token TEXT NOT NULL)",
                "CREATE TABLE songs (id INTEGER, artist_id INTEGER, name TEXT, description TEXT, "
                        + "artist_name TEXT, thumb_url TEXT, is_favorite INTEGER)",
                "CREATE TABLE artists (id INTEGER, name TEXT, thumb_url TEXT)",
                "CREATE TABLE queue (id INTEGER, position INTEGER, artist_id INTEGER, name TEXT, "
                        + "description TEXT, extension TEXT, artist_name TEXT, thumb_url TEXT)",
                "CREATE TABLE videos (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, "
                        + "artist_name TEXT, captured_at INTEGER)"
        };

        /**
         * One DROP for each CREATE above; a new table needs an entry in both arrays.
         */
        public static final String[] SQL_DELETE_STMT = {
                "DROP TABLE IF EXISTS users",
                "DROP TABLE IF EXISTS tokens",
                "DROP TABLE IF EXISTS songs",
                "DROP TABLE IF EXISTS artists",
                "DROP TABLE IF EXISTS queue",
                "DROP TABLE IF EXISTS videos"
        };
    }
}
