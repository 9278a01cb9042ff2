package in.selriren.base.beans;

// The current app version of an org
public class SplashResponse {
    private Double version;
    private String url;
    private int flexible_update;

    public Double getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public int getFlexible_update() {
        return flexible_update;
    }
}
