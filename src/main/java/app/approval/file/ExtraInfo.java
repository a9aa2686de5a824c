package app.approval.file;

/** Extra data of the approver's session (PlatformApp.getExtraInfo); nothing reads its members yet. */
public class ExtraInfo {
}
