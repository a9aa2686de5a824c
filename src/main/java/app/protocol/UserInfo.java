/*
 * Holds connection details for a recommended and an alternative server (address, port, type) plus
 * FTP credentials. All values are set once through the constructor and read back through getters;
 * there are no setters.
 */
package app.protocol;

public class UserInfo {

    private String recommendedAddress;
    private long recommendedPort;
    private String recommendedType;
    private String otherAddress;
    private long otherPort;
    private String otherType;
    private String ftpUser;
    private String ftpPassword;

    /**
     * Arguments are stored as given, without checks, so null strings stay null.
     */
    public UserInfo(String recommendedAddress, long recommendedPort, String recommendedType, String otherAddress, long otherPort, String otherType, String ftpUser, String ftpPassword) {
        this.recommendedAddress = recommendedAddress;
        this.recommendedPort = recommendedPort;
        this.recommendedType = recommendedType;
        this.otherAddress = otherAddress;
        this.otherPort = otherPort;
        this.otherType = otherType;
        this.ftpUser = ftpUser;
        this.ftpPassword = ftpPassword;
    }

    public String getOtherAddress() {
        return otherAddress;
    }

    public long getOtherPort() {
        return otherPort;
    }

    public String getFtpPassword() {
        return ftpPassword;
    }

    public String getRecommendedAddress() {
        return recommendedAddress;
    }

    public long getRecommendedPort() {
        return recommendedPort;
    }

    public String getFtpUser() {
        return ftpUser;
    }
}
