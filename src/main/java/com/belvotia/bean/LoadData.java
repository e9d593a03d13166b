/*
 * Serializable holder for create_time, path, version, screen, isUpdate and game_id, with a fixed
 * serialVersionUID.
 */
package com.belvotia.bean;

import java.io.Serializable;

public class LoadData implements Serializable {
    private int create_time;
    private String path;
    private String version;
    private String screen;

    private int isUpdate;
    private int game_id;

    private static final long serialVersionUID = -2388899170008138245L;
}
