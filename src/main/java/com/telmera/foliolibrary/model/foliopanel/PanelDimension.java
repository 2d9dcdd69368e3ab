/*
 * Carries a Dimension plus text sizes, offsets, margins and sizes for panel layout, each stored
 * exactly as passed with no validation or unit conversion. Unset numeric fields read as zero and
 * the Dimension reads as null. Some setters return this for chaining while others return void, so
 * a builder-style chain must put the void ones last or call them separately.
 */
package com.telmera.foliolibrary.model.foliopanel;

/**
 * Object to define the dimensions of the panels.
 */
public class PanelDimension {
    /**
     * Public as well as exposed through the getter and setter, so it can be replaced directly
     * without going through setDimension.
     */
    public Dimension dimension;
    /**
     * Text sizes are kept as floats, unlike most other values here, which are ints.
     */
    private float folioUpperTextSize;
    private float folioLowerTextSize;
    private float folioGeneralSettingsTextSize;

    /**
     * Vertical offsets for the cube view mask and the call view; they are signed ints, so negative
     * values are kept as given.
     */
    private int cubeViewMaskOffsetY;
    private int callViewOffsetY;

    /**
     * The only float among the layout lengths; the other widths and margins are ints.
     */
    private float callLeftPanelWidth;
    private int playerMarginStart;
    private int playerMarginTop;
    private int playerCoverMarginTop;
    private int playerCoverMarginLeft;

    /**
     * Margins and size offsets for a custom view, each read back individually by the getters
     * below.
     */
    private int customViewPointMarginLeft;
    private int customViewPointMarginTop;
    private int customViewPointMarginRight;
    private int customViewWidthOffset;
    private int customViewHeightOffset;

    private int folioIconWidth;
    private int folioIconHeight;

    private int cameraButtonWidth;
    private int cameraButtonMarginRight;

    private int radiusTiles;
    private int cropOffset;

    public Dimension getDimension() {
        return dimension;
    }

    /**
     * Returns this so it can start a chain with the other fluent setters.
     */
    public PanelDimension setDimension(Dimension dimension) {
        this.dimension = dimension;
        return this;
    }

    public float getFolioUpperTextSize() {
        return folioUpperTextSize;
    }

    /**
     * Returns void, so it cannot sit in the middle of a chain of fluent setters.
     */
    public void setFolioUpperTextSize(float folioUpperTextSize) {
        this.folioUpperTextSize = folioUpperTextSize;
    }

    public float getCallLeftPanelWidth() {
        return callLeftPanelWidth;
    }

    public void setCallLeftPanelWidth(float callLeftPanelWidth) {
        this.callLeftPanelWidth = callLeftPanelWidth;
    }

    public float getFolioLowerTextSize() {
        return folioLowerTextSize;
    }

    public void setFolioLowerTextSize(float folioLowerTextSize) {
        this.folioLowerTextSize = folioLowerTextSize;
    }

    /**
     * Icon width and height are set separately, with nothing tying one to the other.
     */
    public int getFolioIconWidth() {
        return folioIconWidth;
    }

    public void setFolioIconWidth(int folioIconWidth) {
        this.folioIconWidth = folioIconWidth;
    }

    public int getFolioIconHeight() {
        return folioIconHeight;
    }

    public void setFolioIconHeight(int folioIconHeight) {
        this.folioIconHeight = folioIconHeight;
    }

    public float getFolioGeneralSettingsTextSize() {
        return folioGeneralSettingsTextSize;
    }

    public void setFolioGeneralSettingsTextSize(float folioGeneralSettingsTextSize) {
        this.folioGeneralSettingsTextSize = folioGeneralSettingsTextSize;
    }

    public int getCubeViewMaskOffsetY() {
        return cubeViewMaskOffsetY;
    }

    /**
     * Fluent like setDimension; the player and custom view setters below follow the same pattern.
     */
    public PanelDimension setCubeViewMaskOffsetY(int cubeViewMaskOffsetY) {
        this.cubeViewMaskOffsetY = cubeViewMaskOffsetY;
        return this;
    }

    public int getCallViewOffsetY() {
        return callViewOffsetY;
    }

    public PanelDimension setCallViewOffsetY(int callViewOffsetY) {
        this.callViewOffsetY = callViewOffsetY;
        return this;
    }

    public int getPlayerMarginStart() {
        return playerMarginStart;
    }

    public PanelDimension setPlayerMarginStart(int playerMarginStart) {
        this.playerMarginStart = playerMarginStart;
        return this;
    }

    public int getPlayerMarginTop() {
        return playerMarginTop;
    }

    public PanelDimension setPlayerMarginTop(int playerMarginTop) {
        this.playerMarginTop = playerMarginTop;
        return this;
    }

    public int getPlayerCoverMarginTop() {
        return playerCoverMarginTop;
    }

    public PanelDimension setPlayerCoverMarginTop(int playerCoverMarginTop) {
        this.playerCoverMarginTop = playerCoverMarginTop;
        return this;
    }

    public int getPlayerCoverMarginLeft() {
        return playerCoverMarginLeft;
    }

    public PanelDimension setPlayerCoverMarginLeft(int playerCoverMarginLeft) {
        this.playerCoverMarginLeft = playerCoverMarginLeft;
        return this;
    }

    public int getCustomViewPointMarginLeft() {
        return customViewPointMarginLeft;
    }

    public PanelDimension setCustomViewPointMarginLeft(int customViewPointMarginLeft) {
        this.customViewPointMarginLeft = customViewPointMarginLeft;
        return this;
    }

    public int getCustomViewPointMarginTop() {
        return customViewPointMarginTop;
    }

    public PanelDimension setCustomViewPointMarginTop(int customViewPointMarginTop) {
        this.customViewPointMarginTop = customViewPointMarginTop;
        return this;
    }

    public int getCustomViewPointMarginRight() {
        return customViewPointMarginRight;
    }

    public PanelDimension setCustomViewPointMarginRight(int customViewPointMarginRight) {
        this.customViewPointMarginRight = customViewPointMarginRight;
        return this;
    }

    public int getCustomViewWidthOffset() {
        return customViewWidthOffset;
    }

    public PanelDimension setCustomViewWidthOffset(int customViewWidthOffset) {
        this.customViewWidthOffset = customViewWidthOffset;
        return this;
    }

    public int getCustomViewHeightOffset() {
        return customViewHeightOffset;
    }

    public PanelDimension setCustomViewHeightOffset(int customViewHeightOffset) {
        this.customViewHeightOffset = customViewHeightOffset;
        return this;
    }

    public int getCameraButtonWidth() {
        return cameraButtonWidth;
    }

    /**
     * From here to the end, every setter returns void, matching the text-size and icon setters
     * above.
     */
    public void setCameraButtonWidth(int cameraButtonWidth) {
        this.cameraButtonWidth = cameraButtonWidth;
    }

    public int getCameraButtonMarginRight() {
        return cameraButtonMarginRight;
    }

    public void setCameraButtonMarginRight(int cameraButtonMarginRight) {
        this.cameraButtonMarginRight = cameraButtonMarginRight;
    }

    public int getRadiusTiles() {
        return radiusTiles;
    }

    /**
     * Stored as an int, so fractional radii cannot be represented.
     */
    public void setRadiusTiles(int radiusTiles) {
        this.radiusTiles = radiusTiles;
    }

    public int getCropOffset() {
        return cropOffset;
    }

    /**
     * Last field in the class; like the others, it defaults to zero until set.
     */
    public void setCropOffset(int cropOffset) {
        this.cropOffset = cropOffset;
    }
}
