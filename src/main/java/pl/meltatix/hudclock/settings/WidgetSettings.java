/*
 * Plain mutable holder for one clock widget's display and click settings. It is assembled field by
 * field through the nested Builder, filled from preferences by SettingsStore.loadWidget and
 * written back by saveWidget. equals and hashCode cover all 17 fields, so two instances are equal
 * only when every stored value matches. Nothing here checks ranges or nulls; each field keeps
 * whatever the caller set.
 */
package pl.meltatix.hudclock.settings;

public class WidgetSettings {
    private String title;

    /**
     * The four colors are packed int values, read and written with getInt and putInt by
     * SettingsStore.
     */
    private int timeColor;
    private int monthColor;
    private int yearColor;
    private int shadowColor;
    private boolean mode24H;
    private boolean showAMPM;
    private boolean show2Digits;
    /**
     * SettingsStore gives the alignment fields Gravity constants as defaults, but any int is
     * accepted here.
     */
    private int horizontalAlign;
    private int verticalAlign;
    /**
     * SettingsStore defaults ratio and userScale to 1, and PreviewLoadTask sets both back to 1
     * before rendering a preview.
     */
    private float ratio;
    private float userScale;
    private boolean clickable;
    private boolean startAnother;
    /**
     * SettingsStore loads activityPackage and activityName with empty-string defaults, but the
     * setters still accept null, which equals and hashCode handle.
     */
    private String activityPackage;
    private String activityName;
    private String customFont;

    /**
     * Setters do no checking and return nothing; chained setting goes through Builder instead.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void setTimeColor(int timeColor) {
        this.timeColor = timeColor;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMode24H(boolean mode24H) {
        this.mode24H = mode24H;
    }

    public int getTimeColor() {
        return timeColor;
    }

    public void setUserScale(float userScale) {
        this.userScale = userScale;
    }

    public void setMonthColor(int monthColor) {
        this.monthColor = monthColor;
    }

    public void setActivityPackage(String activityPackage) {
        this.activityPackage = activityPackage;
    }

    public void setShow2Digits(boolean show2Digits) {
        this.show2Digits = show2Digits;
    }

    public int getMonthColor() {
        return monthColor;
    }

    public void setYearColor(int yearColor) {
        this.yearColor = yearColor;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public void setShowAMPM(boolean showAMPM) {
        this.showAMPM = showAMPM;
    }

    public int getYearColor() {
        return yearColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public void setCustomFont(String customFont) {
        this.customFont = customFont;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setStartAnother(boolean startAnother) {
        this.startAnother = startAnother;
    }

    public void setHorizontalAlign(int horizontalAlign) {
        this.horizontalAlign = horizontalAlign;
    }

    public String getTitle() {
        return title;
    }

    public boolean isMode24H() {
        return mode24H;
    }

    public void setVerticalAlign(int verticalAlign) {
        this.verticalAlign = verticalAlign;
    }

    public boolean isShow2Digits() {
        return show2Digits;
    }

    public boolean isShowAMPM() {
        return showAMPM;
    }

    public int getHorizontalAlign() {
        return horizontalAlign;
    }

    public int getVerticalAlign() {
        return verticalAlign;
    }

    public float getRatio() {
        return ratio;
    }

    public boolean isClickable() {
        return clickable;
    }

    public boolean isStartAnother() {
        return startAnother;
    }

    public String getActivityPackage() {
        return activityPackage;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getCustomFont() {
        return customFont;
    }

    public float getUserScale() {
        return userScale;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WidgetSettings that = (WidgetSettings) o;

        // String fields compare null-safely: two nulls are equal, and a null never equals a
        // non-null.
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (timeColor != that.timeColor) return false;
        if (monthColor != that.monthColor) return false;
        if (yearColor != that.yearColor) return false;
        if (shadowColor != that.shadowColor) return false;
        if (mode24H != that.mode24H) return false;
        if (showAMPM != that.showAMPM) return false;
        if (show2Digits != that.show2Digits) return false;
        if (horizontalAlign != that.horizontalAlign) return false;
        if (verticalAlign != that.verticalAlign) return false;
        // Float.compare is used instead of ==, so NaN equals NaN and 0.0f differs from -0.0f here.
        if (Float.compare(that.ratio, ratio) != 0) return false;
        if (Float.compare(that.userScale, userScale) != 0) return false;
        if (clickable != that.clickable) return false;
        if (startAnother != that.startAnother) return false;
        if (activityPackage != null ? !activityPackage.equals(that.activityPackage) : that.activityPackage != null)
            return false;
        if (activityName != null ? !activityName.equals(that.activityName) : that.activityName != null)
            return false;
        return customFont != null ? customFont.equals(that.customFont) : that.customFont == null;
    }

    @Override
    public int hashCode() {
        // Each step multiplies the running value by 31 and adds the next field; a boolean adds 1
        // for true and 0 for false, and a null string adds 0.
        int result = timeColor;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + monthColor;
        result = 31 * result + yearColor;
        result = 31 * result + shadowColor;
        result = 31 * result + (mode24H ? 1 : 0);
        result = 31 * result + (showAMPM ? 1 : 0);
        result = 31 * result + (show2Digits ? 1 : 0);
        result = 31 * result + horizontalAlign;
        result = 31 * result + verticalAlign;
        // For ratio 1f the term is Float.floatToIntBits(1f), 1065353216. Since -0.0f != +0.0f is
        // false, both zeros hash to 0, while equals still tells them apart; unequal objects are
        // allowed to share a hash.
        result = 31 * result + (ratio != +0.0f ? Float.floatToIntBits(ratio) : 0);
        result = 31 * result + (userScale != +0.0f ? Float.floatToIntBits(userScale) : 0);
        result = 31 * result + (clickable ? 1 : 0);
        result = 31 * result + (startAnother ? 1 : 0);
        result = 31 * result + (activityPackage != null ? activityPackage.hashCode() : 0);
        result = 31 * result + (activityName != null ? activityName.hashCode() : 0);
        result = 31 * result + (customFont != null ? customFont.hashCode() : 0);
        return result;
    }

    /**
     * The builder creates its WidgetSettings up front, and each setter writes straight into it.
     * build therefore returns that same instance, not a copy: setters called on the builder after
     * build still change the returned object, and one builder never yields two separate instances.
     */
    public static class Builder {
        private WidgetSettings settings;

        public Builder() {
            settings = new WidgetSettings();
        }

        public Builder setRatio(float ratio) {
            settings.setRatio(ratio);
            return this;
        }

        public Builder setTimeColor(int timeColor) {
            settings.setTimeColor(timeColor);
            return this;
        }

        public Builder setTitle(String title) {
            settings.setTitle(title);
            return this;
        }

        public Builder setMode24H(boolean mode24H) {
            settings.setMode24H(mode24H);
            return this;
        }

        /**
         * No validation or defaults happen here; unset fields keep Java defaults: null strings, 0
         * for ints and floats, and false for booleans.
         */
        public WidgetSettings build() {
            return settings;
        }

        public Builder setUserScale(float userScale) {
            settings.setUserScale(userScale);
            return this;
        }

        public Builder setMonthColor(int monthColor) {
            settings.setMonthColor(monthColor);
            return this;
        }

        public Builder setActivityPackage(String activityPackage) {
            settings.setActivityPackage(activityPackage);
            return this;
        }

        public Builder setShow2Digits(boolean show2Digits) {
            settings.setShow2Digits(show2Digits);
            return this;
        }

        public Builder setActivityName(String activityName) {
            settings.setActivityName(activityName);
            return this;
        }

        public Builder setShowAMPM(boolean showAMPM) {
            settings.setShowAMPM(showAMPM);
            return this;
        }

        public Builder setYearColor(int yearColor) {
            settings.setYearColor(yearColor);
            return this;
        }

        public Builder setCustomFont(String customFont) {
            settings.setCustomFont(customFont);
            return this;
        }

        public Builder setClickable(boolean clickable) {
            settings.setClickable(clickable);
            return this;
        }

        public Builder setShadowColor(int shadowColor) {
            settings.setShadowColor(shadowColor);
            return this;
        }

        public Builder setStartAnother(boolean startAnother) {
            settings.setStartAnother(startAnother);
            return this;
        }

        public Builder setVerticalAlign(int verticalAlign) {
            settings.setVerticalAlign(verticalAlign);
            return this;
        }

        public Builder setHorizontalAlign(int horizontalAlign) {
            settings.setHorizontalAlign(horizontalAlign);
            return this;
        }
    }
}
