package app.protocol;

/**
 * Every field is assigned only in the constructor, and there are no setters, so an instance never
 * changes after construction. Null strings are kept as given.
 */
public class UserInfo {

    private String userName;
    private long userId;
    private String email;
    private String phone;
    private long createTime;
    private String address;
    private String avatarUrl;
    private String remark;

    public UserInfo(String userName, long userId, String email, String phone, long createTime, String address, String avatarUrl, String remark) {
        this.userName = userName;
        this.userId = userId;
        this.email = email;
        this.phone = phone;
        this.createTime = createTime;
        this.address = address;
        this.avatarUrl = avatarUrl;
        this.remark = remark;
    }

    public String getPhone() {
        return phone;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getRemark() {
        return remark;
    }

    public String getUserName() {
        return userName;
    }

    public long getUserId() {
        return userId;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
