package com.lordetro.captune.controller.tidal;

import com.lordetro.captune.view.audiosource.MusicCategoryType;

import java.io.Serializable;

/**
 * Model class for TIDAL category items: a name, an icon resource and the category type that
 * decides what a click opens. It is the base of the sub category and detail models.
 */
public class TidalCategoryModel implements Serializable {

    /**
     * Changing this value stops earlier serialized instances from deserializing.
     */
    private static final long serialVersionUID = 0L;
    protected String id;
    protected String name;
    protected int icon;
    protected MusicCategoryType categoryType;

    public TidalCategoryModel() {
    }

    public TidalCategoryModel(String name, int icon) {
        this.name = name;
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public MusicCategoryType getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(MusicCategoryType categoryType) {
        this.categoryType = categoryType;
    }

}
