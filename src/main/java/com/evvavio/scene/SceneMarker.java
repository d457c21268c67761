/*
 * Scene object for one point marker that can appear twice. One copy is a pin added through the
 * fragment's map controller, only when the layer equals SceneObject.defaultLayer and a controller
 * exists; the other is an AMap MapMarker, added when the fragment has an AMap fragment. update()
 * and addMarker() are the two ways to create them, and both are skipped once a MapMarker exists.
 * render() removes both, setVisible and setSelected forward to whichever exists, and markers on
 * the default layer are drawn at half opacity, all others fully opaque.
 */
package com.evvavio.scene;

import com.amap.api.maps.model.BitmapDescriptor;
import com.velsanix.foundation.utils.BoundingBox;
import com.velsanix.foundation.utils.GeoPoint;
import com.velsanix.foundation.utils.GeoPoint3;
import com.velsanix.map.fragment.DXMapViewFragment;
import com.velsanix.scene.WebMapMarker;
import com.velsanix.scene.SceneObject;
import com.evvavio.views.DXAMapViewFragment;

public class SceneMarker extends SceneObject
{
    /**
     * Set by update or addMarker; non-null means the AMap side is already built.
     */
    MapMarker mapMarker = null;
    /**
     * Handle returned by the map controller; it is shown, selected and removed only through the
     * controller.
     */
    WebMapMarker pinMarker = null;

    GeoPoint3 position = new GeoPoint3();
    String title = "";
    String snippet = "";

    /**
     * iconName and bdId go only to the controller pin; title and snippet go to both map objects.
     */
    String iconName = "";
    String label = "";

    String bdId = "";
    int width = 20;

    int height = 20;
    float scale = 1.0F;
    float alpha = 0.5F;
    float anchorY = 1.0F;
    String category = "";

    public float getAlpha() {
        return this.alpha;
    }

    public SceneMarker setAlpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public SceneMarker setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * Moves a live AMap marker at once; a controller pin keeps its old position.
     */
    public SceneMarker setPosition(GeoPoint3 position) {
        this.position = position;
        if (this.mapMarker != null) {
            this.mapMarker.setPosition(position);
        }
        return this;
    }
    public SceneMarker setIconName(String name) {
        this.iconName = name;
        return this;
    }
    /**
     * Builds the AMap marker with the caller's descriptor. In this path category becomes its
     * title, title its normal icon, snippet its selected icon and objectId its snippet.
     */
    public void addMarker(BitmapDescriptor descriptor) {
        if (this.mapMarker != null) return;
        float baseAlpha = 1.0F;
        if (this.layer == SceneObject.defaultLayer) {
            baseAlpha = 0.5F;
            // The last argument is "1" here and "0" in update, and it is passed to the controller
            // unchanged.
            if (this.fragment.getMapController() != null)
                this.pinMarker = this.fragment.getMapController().addMarker(this.objectId, this.category, this.position, this.iconName, this.bdId, this.title, this.snippet, this.width, this.height, "1");
        }
        if (this.fragment.getFragment() != null) {
            this.mapMarker = new MapMarker();
            this.mapMarker.setMapFragment((DXAMapViewFragment)this.fragment.getFragment());
            this.mapMarker.setSnippet(this.objectId);
            this.mapMarker.setScale(this.scale);
            this.mapMarker.setTitle(this.category).setPosition(this.position).setNormalIcon(this.title).setSelectedIcon(this.snippet).setSize(this.width, this.height).setAnchorX(this.alpha).setAnchorY(this.anchorY);
            this.mapMarker.addToMap(descriptor);
            // Alpha is set after adding, which overrides the value from the options, so
            // default-layer markers end at 0.5.
            this.mapMarker.setAlpha(baseAlpha);
        }
    }


    @Override
    public void setFragment(DXMapViewFragment fragment) {
        super.setFragment(fragment);
    }
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (this.mapMarker != null) {
            this.mapMarker.setVisible(visible);
        }
        if (this.pinMarker != null) {
            // The pin is only a handle, so its visibility goes through the controller.
            this.fragment.getMapController().setMarkerVisible(this.pinMarker, visible);
        }
    }
    public float getAnchorY() {
        return this.anchorY;
    }
    public SceneMarker setAnchorY(float f) {
        this.anchorY = f;
        return this;
    }
    public SceneMarker setLabel(String label) {
        this.label = label;
        return this;
    }
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (this.mapMarker != null) {
            this.mapMarker.setSelected(selected);
        }
        // Only selection reaches the pin; deselecting changes the AMap marker but not the
        // controller's selection.
        if (this.pinMarker != null && selected) {
            this.fragment.getMapController().selectMarker(this.pinMarker);
        }
    }
    public SceneMarker setScale(float scale) {
        this.scale = scale;
        return this;
    }



    public String getIconName() {
        return this.iconName;
    }
    public String getLabel() {
        return this.label;
    }
    public String getBdId() {
        return this.bdId;
    }
    public SceneMarker setBdId(String bdId) {
        this.bdId = bdId;
        return this;
    }
    public SceneMarker setTitle(String title) {
        this.title = title;
        return this;
    }
    public SceneMarker setSnippet(String snippet) {
        this.snippet = snippet;
        return this;
    }
    public SceneMarker setCategory(String category) {
        this.category = category;
        return this;
    }
    /**
     * Creates the AMap marker through the AMap fragment's buildSearchRequest instead of
     * MapMarker.addToMap; once that succeeds, further calls do nothing.
     */
    @Override
    public void update() {
        if (this.mapMarker != null)
            return;
        float baseAlpha = 1.0F;
        if (this.layer == SceneObject.defaultLayer) {
            baseAlpha = 0.5F;
            if (this.fragment.getMapController() != null)
                this.pinMarker = this.fragment.getMapController().addMarker(this.objectId, this.category, this.position, this.iconName, this.bdId, this.title, this.snippet, this.width, this.height, "0");
        }
        if (this.fragment.getFragment() != null) {
            this.mapMarker = ((DXAMapViewFragment)this.fragment.getFragment()).buildSearchRequest(this.objectId, this.category, this.position, this.title, this.snippet, this.width, this.height, this.scale, this.alpha, this.anchorY);
            this.mapMarker.setAlpha(baseAlpha);
        }
    }
    /**
     * Here render removes rather than draws: both map objects are removed and cleared, so update
     * or addMarker can build them again.
     */
    @Override
    public void render() {
        if (this.pinMarker != null) {
            this.fragment.getMapController().removeMarker(this.pinMarker);
            this.pinMarker = null;
        }
        if (this.mapMarker != null) {
            this.mapMarker.removeMarker();
            this.mapMarker = null;
        }
    }

    /**
     * Removes the map objects when the object is collected, if render was not called before.
     */
    @Override
    public void finalize() {
        render();
    }
    /**
     * The box covers only the marker position and ignores the icon size.
     */
    @Override
    public BoundingBox getBounds() {
        BoundingBox box = new BoundingBox();
        box.reset();
        box.include(new GeoPoint(this.position.getLongitude(), this.position.getLatitude()));
        return box;
    }
    public GeoPoint3 getPosition() {
        return this.position;
    }
    /**
     * Sets the type name that MarkerFinder and PointCollector match on.
     */
    public SceneMarker() {
        this.typeName = "DXMarker";
    }
}
