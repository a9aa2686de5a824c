/*
 * Turns a server's user policy reply into fields that the getters and the join methods read back.
 * The reply can arrive as a binary stream of typed records or as a JSON object. parseStream calls
 * parseBody repeatedly. Each parseBody call reads one 9-byte header at parsePos and dispatches on
 * its type byte to one of six record layouts. parsePos, the parseDone and accessParsed flags, and
 * the id lists carry state between calls so that repeated records are skipped. parseJson fills the
 * same fields from named keys. Both parsers append to the lists and never clear them, so a second
 * parse adds to what the first left.
 */
package app.protocol;

import android.util.Log;

import app.command.ByteUtils;
import app.command.CommonUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserPolicyAck {

    /**
     * 协议头2Bytes + 协议版本4Bytes + 包体长度2Bytes + 包类型1Bytes
     */
    int bodyLength;
    /**
     * Body length from every header read. It is appended before the type is examined, so it also
     * includes skipped duplicates and records that later fail a bounds check.
     */
    ArrayList<Integer> bodyLengths;
    /**
     * Holds the type byte of the last header read, as a signed value. It is -1 until a header is
     * read.
     */
    int packetType;     // 0x0001 基本策略 0x0002 部门权限策略信息 0x0003 密钥信息使用策略 0x0004 代理服务器信息 0x0005 文档安全权限策略
    int groupId;
    int groupVersion;
    int ruleType;
    int rightId;
    int pkeyType;

    // 包类型0x0001参数
    byte operatorDisplayMode;   //操作显示模式
    /**
     * Set only by parseJson. The binary stream has no field for it.
     */
    boolean pkeyMd5NotChanged;  // 密钥信息是否未更新
    String companyName;
    String companyNumber;
    String groupName;
    String terminalName;
    String checkPolicy;     //请求密钥检查策略
    /**
     * The stream stores a 4-byte value here after an int cast. getDenseLevel casts it to int
     * again.
     */
    long denseLevel;        // 密级
    String pkey;            //个性化密钥
    String pkeyMd5;         //服务器密钥Md5值
    int allowPrintScreen;   //允许截屏
    long termUserId;
    long controlCode;       //是否支持受控加解密
    int dencryptMode;
    int importFile;         // 导入文件
    int userRight;          // 用户权限
    long offlineTime;       // 离线可阅读时间
    int visibleCount;
    int openDecryptLevel;   //是否打开解密级别
    long maxDownloadFileSize;   //下载文件上限大小
    int clientVersion;
    /**
     * Set true after the first base record is attempted, whether it completes or is truncated.
     * Every later base record is then skipped by its length.
     */
    private boolean parseDone;
    /**
     * Set only after a security record is read to its end. A truncated one leaves it false.
     */
    private boolean accessParsed;
    /**
     * rightId values of finished department records, used to skip a later record with the same id.
     */
    private List<Integer> deptIds;
    private List<Integer> pkeyTypes;
    /**
     * groupId values of finished server records, used for the same duplicate check.
     */
    private List<Integer> serverGroupIds;
    /**
     * Holds the ruleCode (the second field) of finished dense records, not ruleId. The duplicate
     * check compares against ruleCode.
     */
    private List<Integer> ruleIds;
    /**
     * Entries formatted as address:port, filled by either parser.
     */
    List<String> serverAddresses;
    int useWPS;     //是否使用WPS
    long wpsOpenType;
    List<Integer> moduleCodes;              //应用功能模块权限


    // 水印参数
    PacketMessage waterMark;
    /**
     * Becomes true only when at least one address has been added. An empty server record leaves it
     * false.
     */
    boolean hasServerList;

    /**
     * Each entry keeps the encryption level in its count and the level name in its label.
     */
    List<LabelCounter> denseInfos;
    /**
     * Excludes records whose flag is 0xFF. The key of such a record goes to pkey instead.
     */
    List<PkeyInfo> pkeyInfos;
    List<Integer> userRightDeptIds;

    /**
     * Starts at 0, so the first header is read from byte 2.
     */
    int parsePos;
    /**
     * Version from the most recent header. The base record uses it to decide how many optional
     * field groups follow.
     */
    long protocolVersion;

    /**
     * These are compared against packetType, which holds a signed byte. Type bytes of 0x80 or
     * above are negative and match none of them.
     */
    public final int typeBase = 0x01;
    public final int typeDept = 0x02;
    public final int typePkey = 0x03;
    public final int typeServer = 0x04;
    public final int typeSecurity = 0x05;
    public final int typeDense = 0x06;

    /**
     * Taken from the first field of a dense record.
     */
    int ruleId;
    int rightCode;
    int ruleCode;

    /**
     * Stays -1 unless a security record with clientVersion above 425 is read, or parseJson finds
     * isVerificationCode.
     */
    int verificationCode;   //是否显示验证码

    // 未使用的缓冲区
    private byte[] rawBuffer;

    /**
     * Several fields start at -1. The boolean getters compare them with 1, so a field that was
     * never received reads as false.
     */
    public UserPolicyAck() {
        parseDone = false;
        accessParsed = false;
        deptIds = new ArrayList<>();
        pkeyTypes = new ArrayList<>();
        serverGroupIds = new ArrayList<>();
        ruleIds = new ArrayList<>();
        bodyLengths = new ArrayList<>();
        packetType = -1;
        userRight = -1;
        dencryptMode = -1;
        importFile = -1;
        allowPrintScreen = 0;
        termUserId = -1L;
        controlCode = 0L;
        visibleCount = -1;
        maxDownloadFileSize = 0L;
        clientVersion = 0;
        useWPS = 0;
        wpsOpenType = 0L;
        openDecryptLevel = -1;
        rightCode = -1;
        rightId = -1;
        hasServerList = false;
        denseInfos = new ArrayList<>();
        verificationCode = -1;
        pkeyInfos = new LinkedList<>();
        pkeyInfos.clear();
        userRightDeptIds = new LinkedList<>();
        userRightDeptIds.clear();
        serverAddresses = new ArrayList<>();
        serverAddresses.clear();
        rawBuffer = new byte[1117449];
        moduleCodes = new LinkedList<>();
    }

    /**
     * 字节流解析
     ***/
    private int parseBody(byte[] message) {
        // Records are chained through parsePos, which sits two bytes before the next header. The
        // first call skips a 2-byte protocol head, and each branch that finishes stores start - 2,
        // so the next call resumes right after the bytes it consumed. The position advances by the
        // fields actually read, not by bodyLength; a skipped duplicate record is passed over by its
        // 9-byte header plus bodyLength.
        int start = parsePos + 2;
        // The header is 9 bytes: 4 for the version, 2 for the body length, 1 for the type and 2
        // for the session id.
        if (!fits(message, start, 9)) {
            return -1;
        }
        // Scratch buffers reused by every branch: uiBytes for 4-byte big-endian fields and news
        // for 2-byte ones.
        int ni = 0;
        byte[] uiBytes = new byte[4];
        byte[] news = new byte[2];
        for (ni = 0; ni < 4; ni++)
            uiBytes[ni] = message[start + ni];
        protocolVersion = ByteUtils.bytesToLongBigEndian(uiBytes);
        start += 4;
        news[0] = message[start];
        news[1] = message[1 + start];
        bodyLength = ByteUtils.bytesToShortBigEndian(news);
        bodyLengths.add(bodyLength);
        start += 2;
        // The type byte is stored signed.
        packetType = message[start];
        start += 1;
        news[0] = message[start];
        news[1] = message[1 + start];
        sessionId = ByteUtils.bytesToShortBigEndian(news);
        start += 2;
        if (packetType == typeBase) {  // 0x0001 基本策略
            // A base record is read at most once per instance. Later ones are passed over without
            // changing any field.
            if (parseDone) {
                parsePos += 9 + bodyLength;
                return bodyLength;
            }
            // The 47 version-independent bytes are: 32 check policy, 4 dense level, 4 offline
            // time, 3 single-byte flags and 4 term user id. For a version-3 record at the start,
            // the body begins at byte 11 and ends at 58, so parsePos becomes 56.
            if (!fits(message, start, 47)) {
                // Marking the record done here means a truncated base record is never retried.
                parseDone = true;
                return -1;
            }
            // Decoded with the platform default charset over all 32 bytes, so any trailing NUL
            // bytes stay in the string.
            checkPolicy = new String(message, start, 32);
            start += 32;
            for (ni = 0; ni < 4; ni++)
                uiBytes[ni] = message[start + ni];
            denseLevel = (int) ByteUtils.bytesToLongBigEndian(uiBytes);
            start += 4;

            for (ni = 0; ni < 4; ni++)
                uiBytes[ni] = message[start + ni];
            offlineTime = ByteUtils.bytesToLongBigEndian(uiBytes);
            start += 4;
            userRight = message[start];
            start += 1;
            dencryptMode = message[start];
            start += 1;
            importFile = message[start];
            start += 1;

            byte[] uiTermUserIdsBytes = new byte[4];
            for (int i = 0; i < 4; i++) {
                uiTermUserIdsBytes[i] = message[start + i];
            }
            // The value is read as unsigned into a long, so ids above 0x7FFFFFFF stay positive.
            termUserId = CommonUtils.readUnsignedInt(uiTermUserIdsBytes, 0);
            start += 4;

            // Each version level appends fields after the earlier ones. Body sizes grow from 47 to
            // 51 (v4), 271 (v5), 272 (v6) and 337 bytes (v7).
            if (protocolVersion >= 4) {
                if (!fits(message, start, 4)) {
                    parseDone = true;
                    return -1;
                }
                byte[] uiControl = new byte[4];
                for (int i = 0; i < 4; i++) {
                    uiControl[i] = message[start + i];
                }
                controlCode = CommonUtils.readUnsignedInt(uiControl, 0);
                Log.e("---UserPolicyAck_Http", "分享解密:" + controlCode);
                start += 4;

                if (protocolVersion >= 5) {
                    byte[] tGroupName = new byte[100];
                    for (int i = 0; i < 100; i++) {

                        // Checked byte by byte. On failure, the fields already assigned from this
                        // record keep their new values.
                        if (start + i >= message.length) {
                            parseDone = true;
                            return -1;
                        }
                        tGroupName[i] = message[start + i];
                    }
                    groupName = ByteUtils.bytesToString(tGroupName, "utf-8");
                    start += 100;

                    byte[] tCompanyName = new byte[100];
                    for (int i = 0; i < 100; i++) {

                        if (start + i >= message.length) {
                            parseDone = true;
                            return -1;
                        }
                        tCompanyName[i] = message[start + i];
                    }
                    companyName = ByteUtils.bytesToString(tCompanyName, "utf-8");
                    start += 100;

                    if (!fits(message, start, 20)) {
                        parseDone = true;
                        return -1;
                    }
                    // Yields the text up to the first NUL. For example, "AB12" followed by NULs
                    // gives "AB12". A NUL in the first byte, or no NUL at all, gives an empty
                    // string.
                    String consumptionCode = new String(message, start, 20);
                    int idx = consumptionCode.indexOf(0);
                    if (idx > 0) {
                        companyNumber = consumptionCode.substring(0, idx);
                    } else {
                        companyNumber = "";
                    }
                    start += 20;

                    if (protocolVersion >= 6) {
                        if (!fits(message, start, 1)) {
                            parseDone = true;
                            return -1;
                        }
                        allowPrintScreen = message[start + 0];
                        start += 1;

                        if (protocolVersion >= 7) {
                            byte[] tTerminalName = new byte[64];
                            for (int i = 0; i < 64; i++) {

                                if (start + i >= message.length) {
                                    parseDone = true;
                                    return -1;
                                }
                                tTerminalName[i] = message[start + i];
                            }
                            terminalName = ByteUtils.bytesToString(tTerminalName, "utf-8");
                            start += 64;

                            if (!fits(message, start, 1)) {
                                parseDone = true;
                                return -1;
                            }
                            operatorDisplayMode = message[start];
                            start += 1;
                        }
                    }
                }
            }

            // This point is reached only when every field for the record's version was read.
            parsePos = start - 2;
            parseDone = true;
            return bodyLength;
        } else if (packetType == typeDept) { // 0x0002 部门权限策略信息
            // The fixed part is 10 bytes: rightId, rightCode, two discarded 2-byte fields and the
            // department count.
            if (!fits(message, start, 10)) {
                return -1;
            }
            news[0] = message[start];
            news[1] = message[1 + start];
            rightId = ByteUtils.bytesToShortBigEndian(news);
            // The duplicate test runs before any other field is read, so a repeated id leaves
            // rightCode and the id list untouched.
            if (deptIds.contains(rightId)) {
                parsePos += 9 + bodyLength;
                return bodyLength;
            }
            start += 2;
            news[0] = message[start];
            news[1] = message[1 + start];
            rightCode = ByteUtils.bytesToShortBigEndian(news);

            start += 2;
            news[0] = message[start];
            news[1] = message[1 + start];
            // These two fields are read only to move past them. Their values are not kept.
            ByteUtils.bytesToShortBigEndian(news);

            start += 2;
            news[0] = message[start];
            news[1] = message[1 + start];
            ByteUtils.bytesToShortBigEndian(news);

            start += 2;
            news[0] = message[start];
            news[1] = message[1 + start];
            int deptCount = ByteUtils.bytesToShortBigEndian(news);

            start += 2;
            // The count is widened to long and a negative count is treated as zero. A negative
            // count also makes the loop below run zero times.
            if (!fits(message, start, Math.max(deptCount, 0) * 4L)) {
                return -1;
            }
            for (ni = 0; ni < deptCount; ni++) {
                for (int i = 0; i < 4; i++) {
                    uiBytes[i] = message[start + i];
                }
                // The unsigned value is cast to int, so ids above 0x7FFFFFFF are stored as
                // negative numbers.
                long userRightDeptId = CommonUtils.readUnsignedInt(uiBytes, 0);
                userRightDeptIds.add((int) userRightDeptId);
                start += 4;
            }
            // The id is recorded only after all department ids are read, so a truncated record is
            // not marked as seen.
            deptIds.add(rightId);
            parsePos = start - 2;
            return bodyLength;
        } else if (packetType == typePkey) { // 0x0003 密钥信息使用策略
            // The fixed part is 8 bytes: rightId, rightCode, one discarded field and the record
            // count. There is no duplicate check, so repeated key records are appended again.
            if (!fits(message, start, 8)) {
                return -1;
            }
            news[0] = message[start];
            news[1] = message[1 + start];
            rightId = ByteUtils.bytesToShortBigEndian(news);
            start += 2;
            news[0] = message[start];
            news[1] = message[1 + start];
            rightCode = ByteUtils.bytesToShortBigEndian(news);

            start += 2;
            news[0] = message[start];
            news[1] = message[1 + start];
            ByteUtils.bytesToShortBigEndian(news);

            start += 2;
            news[0] = message[start];
            news[1] = message[1 + start];
            int pkeyInfoCount = ByteUtils.bytesToShortBigEndian(news);

            start += 2;
            for (ni = 0; ni < pkeyInfoCount; ni++) {
                // Each record takes 206 bytes: 4 for recId, 1 for the flag, 1 for the length and a
                // 200-byte key slot. Because the check is made per record, records already read
                // stay in pkeyInfos if a later one fails.
                if (!fits(message, start, 206)) {
                    return -1;
                }
                PkeyInfo pkeyInfo = new PkeyInfo();
                for (int i = 0; i < 4; i++) {
                    uiBytes[i] = message[start + i];
                }
                pkeyInfo.recId = (int) ByteUtils.bytesToLongBigEndian(uiBytes);
                start += 4;
                pkeyInfo.flag = message[start];
                start += 1;
                // The length is a signed byte, so lengths of 0 to 127 fit inside the slot. A byte
                // of 0x80 or above is negative and stops parsing.
                pkeyInfo.length = message[start];
                start += 1;
                if (pkeyInfo.length < 0) {
                    return -1;
                }
                pkeyInfo.pkey = new String(message, start, pkeyInfo.length);
                // Masking lets the signed flag -1 match 0xFF. Such a record supplies the main key
                // rather than joining the list.
                if (0xFF == (pkeyInfo.flag & 0xff)) {
                    pkey = pkeyInfo.pkey;
                } else {
                    pkeyInfos.add(pkeyInfo);
                }
                // Always advances by the full 200-byte slot, whatever the key length. Two records
                // therefore span 412 bytes.
                start += 200;
            }
            // The records are followed by a 32-byte MD5 text field. A full 32-character digest
            // fills it with no NUL; a shorter text ends at its NUL.
            if (!fits(message, start, 32)) {
                return -1;
            }
            String pkeyMd5Str = new String(message, start, 32);
            // A NUL in the very first byte produces an empty string.
            int idx = pkeyMd5Str.indexOf(0);
            if (idx > 0) {
                pkeyMd5 = pkeyMd5Str.substring(0, idx);
            } else if (idx < 0) {
                pkeyMd5 = pkeyMd5Str;
            } else {
                pkeyMd5 = "";
            }
            start += 32;
            pkeyTypes.add(pkeyType);
            parsePos = start - 2;
            return bodyLength;
        } else if (packetType == typeServer) { // 0x0004 代理服务器信息
            // The fixed part is 8 bytes: groupId, groupVersion, one discarded field and the entry
            // count.
            if (!fits(message, start, 8)) {
                return -1;
            }
            news[0] = message[start];
            news[1] = message[1 + start];
            groupId = ByteUtils.bytesToShortBigEndian(news);
            // A group already seen is skipped whole, so its addresses are not added twice.
            if (serverGroupIds.contains(groupId)) {
                parsePos += 9 + bodyLength;
                return bodyLength;
            }
            start += 2;
            news[0] = message[start];
            news[1] = message[1 + start];
            groupVersion = ByteUtils.bytesToShortBigEndian(news);
            start += 2;
            news[0] = message[start];
            news[1] = message[1 + start];
            ByteUtils.bytesToShortBigEndian(news);

            start += 2;
            news[0] = message[start];
            news[1] = message[1 + start];
            int groupCount = ByteUtils.bytesToShortBigEndian(news);
            start += 2;
            // Each entry takes 6 bytes: a 2-byte port followed by a 4-byte address.
            if (!fits(message, start, Math.max(groupCount, 0) * 6L)) {
                return -1;
            }
            for (ni = 0; ni < groupCount; ni++) {
                news[0] = message[start];
                news[1] = message[1 + start];
                int port = ByteUtils.bytesToShortBigEndian(news);
                start += 2;
                for (int i = 0; i < 4; i++) {
                    uiBytes[i] = message[start + i];
                }
                // The port comes before the address on the wire but after it in the stored text.
                String serverAddress = CommonUtils.formatIpAddress(uiBytes);
                serverAddress = serverAddress + ":" + port;
                serverAddresses.add(serverAddress);
                start += 4;
                hasServerList = true;
            }
            serverGroupIds.add(groupId);
            parsePos = start - 2;
            return bodyLength;
        } else if (packetType == typeSecurity) { // 0x0005 文档安全权限策略
            // Only the first security record is read. Later ones are passed over without touching
            // any policy field.
            if (accessParsed) {
                parsePos += 9 + bodyLength;
                return bodyLength;
            }
            // The fixed part is 6 bytes: a 4-byte download limit and a 2-byte client version.
            if (!fits(message, start, 6)) {
                return -1;
            }
            for (ni = 0; ni < 4; ni++)
                uiBytes[ni] = message[start + ni];
            maxDownloadFileSize = ByteUtils.bytesToLongBigEndian(uiBytes);
            start += 4;
            news[0] = message[start];
            news[1] = message[1 + start];
            clientVersion = ByteUtils.bytesToShortBigEndian(news);
            start += 2;

            // Each threshold nests inside the previous one. Above 6 adds 6 bytes (useWPS and
            // wpsOpenType), above 12 adds 1 byte, above 13 adds a watermark block, and above 425
            // adds 1 byte. A clientVersion of 13 therefore reads 13 body bytes.
            if (clientVersion > 6) {
                if (!fits(message, start, 6)) {
                    return -1;
                }
                news[0] = message[start];
                news[1] = message[1 + start];
                useWPS = ByteUtils.bytesToShortBigEndian(news);

                start += 2;
                for (ni = 0; ni < 4; ni++)
                    uiBytes[ni] = message[start + ni];
                wpsOpenType = ByteUtils.bytesToLongBigEndian(uiBytes);

                start += 4;

                if (clientVersion > 12) {
                    if (!fits(message, start, 1)) {
                        return -1;
                    }
                    openDecryptLevel = message[start];
                    start += 1;

                    if (clientVersion > 13) {
                        // The watermark block is PacketMessage.getSize() bytes long. It is copied
                        // into its own array before being handed to PacketMessage.
                        if (!fits(message, start, PacketMessage.getSize())) {
                            return -1;
                        }
                        byte[] tWaterMark = new byte[PacketMessage.getSize()];

                        for (int i = 0; i < PacketMessage.getSize(); i++) {

                            tWaterMark[i] = message[start + i];
                        }

                        waterMark = new PacketMessage(tWaterMark);

                        start += PacketMessage.getSize();

                        if (clientVersion > 425) {
                            if (!fits(message, start, 1)) {
                                return -1;
                            }
                            byte[] tVerificationCode = new byte[1];

                            tVerificationCode[0] = message[start];

                            // Stored as a signed byte, so a wire value of 0x80 or above becomes
                            // negative.
                            verificationCode = tVerificationCode[0];

                            start += 1;
                        }

                    }

                }
            }

            // Reached only after every field for this clientVersion was read, so a truncated
            // record can be read again if it recurs.
            accessParsed = true;
            parsePos = start - 2;
            return bodyLength;
        } else if (packetType == typeDense) { // 0x0006 密级信息
            // The fixed part is 10 bytes: ruleId, ruleCode, ruleType, one discarded field and the
            // entry count.
            if (!fits(message, start, 10)) {
                return -1;
            }
            news[0] = message[start];
            news[1] = message[1 + start];
            ruleId = ByteUtils.bytesToShortBigEndian(news);

            start += 2;
            news[0] = message[start];
            news[1] = message[1 + start];
            ruleCode = ByteUtils.bytesToShortBigEndian(news);
            // ruleId has already been overwritten before a duplicate is detected, although the
            // record is then skipped.
            if (ruleIds.contains(ruleCode)) {
                parsePos += 9 + bodyLength;
                return bodyLength;
            }

            start += 2;
            news[0] = message[start];
            news[1] = message[1 + start];
            ruleType = ByteUtils.bytesToShortBigEndian(news);

            start += 2;
            news[0] = message[start];
            news[1] = message[1 + start];
            ByteUtils.bytesToShortBigEndian(news);

            start += 2;
            news[0] = message[start];
            news[1] = message[1 + start];
            int groupCount = ByteUtils.bytesToShortBigEndian(news);
            start += 2;
            // Each entry takes 66 bytes: a 2-byte level followed by a 64-byte name.
            if (!fits(message, start, Math.max(groupCount, 0) * 66L)) {
                return -1;
            }
            // One buffer serves every entry. Each pass overwrites all 64 bytes before decoding.
            byte[] denseNameByte = new byte[64];
            for (ni = 0; ni < groupCount; ni++) {
                news[0] = message[start];
                news[1] = message[1 + start];
                int encryptLevel = ByteUtils.bytesToShortBigEndian(news);
                start += 2;
                for (int i = 0; i < denseNameByte.length; i++) {
                    denseNameByte[i] = message[start + i];
                }
                String denseName = ByteUtils.bytesToString(denseNameByte, "utf-8");
                LabelCounter counter = new LabelCounter();
                counter.setCount(encryptLevel);
                counter.setLabel(denseName);
                denseInfos.add(counter);
                start += 64;
            }
            ruleIds.add(ruleCode);
            parsePos = start - 2;
            return bodyLength;
        } else {
            // An unknown type returns -1, which ends parseStream without moving parsePos.
            return -1;
        }
    }

    /**
     * start + count is computed in long, so a large count cannot overflow. A negative start or
     * count makes it return false.
     */
    private static boolean fits(byte[] message, int start, long count) {
        return start >= 0 && count >= 0 && start + count <= message.length;
    }

    /**
     * The loop is bounded by nLen, while parseBody's bounds checks use message.length. A single
     * version-3 base record with nLen 58 leaves parsePos at 56, which ends the loop. Any -1 result
     * stops parsing and leaves parsePos where it was.
     */
    public void parseStream(byte[] message, int nLen) {
        while (parsePos < nLen - 2) {

            if (parseBody(message) == -1)
                return;
        }
    }

    /**
     * Json字符串解析
     ***/
    public int parseJson(String jsonString) {
        // Every key is read inside one try block. An exception part way keeps the fields assigned
        // so far and skips the rest.
        try {
            //第一步 新建JSONObject对象
            JSONObject jsStr = new JSONObject(jsonString);


            // isNull is true for both a missing key and a JSON null, so either case leaves the
            // field with its current value.
            if (!jsStr.isNull("isPKMd5NotChanged")) {
                pkeyMd5NotChanged = jsStr.getBoolean("isPKMd5NotChanged");
            }


            if (!jsStr.isNull("companyName")) {
                companyName = jsStr.getString("companyName");
            }
            if (!jsStr.isNull("companyNumbecr")) {
                companyNumber = jsStr.getString("companyNumbecr");
            }
            if (!jsStr.isNull("groupName")) {
                groupName = jsStr.getString("groupName");
            }
            if (!jsStr.isNull("terminalName")) {
                terminalName = jsStr.getString("terminalName");
            }

            jsStr.isNull("userNickName");


            if (!jsStr.isNull("checkPolicy")) {
                checkPolicy = jsStr.getString("checkPolicy");
            }
            // The value is read as text and re-parsed as an array. Entries are appended after any
            // from the stream, and a missing field leaves that LabelCounter's default.
            if (!jsStr.isNull("denseInfos")) {
                String denseInfoArr = jsStr.getString("denseInfos");
                JSONArray denseInfoJA = new JSONArray(denseInfoArr);

                for (int i = 0; i < denseInfoJA.length(); i++) {

                    LabelCounter labCount = new LabelCounter();
                    JSONObject dab = denseInfoJA.getJSONObject(i);
                    if (!dab.isNull("encryptLevel")) {
                        labCount.setCount(dab.getInt("encryptLevel"));
                    }
                    if (!dab.isNull("denseName")) {
                        labCount.setLabel(dab.getString("denseName"));
                    }
                    denseInfos.add(labCount);
                }
            }
            if (!jsStr.isNull("userRightDeptId")) {
                String deptIdArr = jsStr.getString("userRightDeptId");
                JSONArray deptIdJA = new JSONArray(deptIdArr);
                for (int i = 0; i < deptIdJA.length(); i++) {
                    int deptId = deptIdJA.getInt(i);
                    userRightDeptIds.add(deptId);
                }
            }
            // Uses the same 0xFF flag rule as the stream. Flag and length are narrowed to bytes,
            // so 255 becomes -1 and still matches the masked test.
            if (!jsStr.isNull("pkeyInfos")) {
                String pkeyInfoArr = jsStr.getString("pkeyInfos");
                JSONArray denseInfoJA = new JSONArray(pkeyInfoArr);
                //遍历
                for (int i = 0; i < denseInfoJA.length(); i++) {
                    PkeyInfo pkeyInfoObj = new PkeyInfo();
                    JSONObject dab = denseInfoJA.getJSONObject(i);
                    if (!dab.isNull("recId")) {
                        pkeyInfoObj.recId = dab.getInt("recId");
                    }
                    if (!dab.isNull("flag")) {
                        pkeyInfoObj.flag = (byte) dab.getInt("flag");
                    }
                    if (!dab.isNull("length")) {
                        pkeyInfoObj.length = (byte) dab.getInt("length");
                    }
                    if (!dab.isNull("pkey")) {
                        pkeyInfoObj.pkey = dab.getString("pkey");
                    }

                    if (0xFF == (pkeyInfoObj.flag & 0xff)) {
                        pkey = pkeyInfoObj.pkey;

                    } else {
                        pkeyInfos.add(pkeyInfoObj);
                    }
                }
            }

            // Unlike the other keys, a missing value here resets pkeyMd5 to an empty string.
            if (!jsStr.isNull("pkeyInfoMd5")) {
                pkeyMd5 = jsStr.getString("pkeyInfoMd5");
            } else {
                pkeyMd5 = "";
            }
            if (!jsStr.isNull("applySecurityAccess")) {
                // Declared outside the loop, so an entry lacking tcpPort or serverIp reuses the
                // previous entry's value. For the first entry, the defaults are 0 and "".
                int tcpPort = 0;
                String serverIp = "";
                String applySACLStr = jsStr.getString("applySecurityAccess");
                JSONArray applySACLStrJA = new JSONArray(applySACLStr);
                //遍历
                for (int i = 0; i < applySACLStrJA.length(); i++) {
                    JSONObject tell = applySACLStrJA.getJSONObject(i);
                    if (!tell.isNull("tcpPort")) {
                        tcpPort = tell.getInt("tcpPort");
                    }
                    if (!tell.isNull("serverIp")) {
                        serverIp = tell.getString("serverIp");
                    }
                    String serverAddress = serverIp + ":" + tcpPort;
                    serverAddresses.add(serverAddress);
                    hasServerList = true;
                }
            }


            if (!jsStr.isNull("waterMark")) {
                // A fresh object replaces any watermark from the stream. Each JSON setting is
                // stored through a PacketMessage setter: the colors go to the protocol version,
                // error code and result code, and the font goes to the title.
                waterMark = new PacketMessage();
                String waterMarkStr = jsStr.getString("waterMark");
                JSONObject watermarkJO = new JSONObject(waterMarkStr);
                if (!watermarkJO.isNull("isWaterMark")) {
                    int isWaterMark = watermarkJO.getInt("isWaterMark");
                    waterMark.setPacketType((byte) isWaterMark);
                }
                if (!watermarkJO.isNull("colorR")) {
                    int colorR = watermarkJO.getInt("colorR");
                    waterMark.setProtocolVersion(colorR);
                }
                if (!watermarkJO.isNull("colorG")) {
                    int colorG = watermarkJO.getInt("colorG");
                    waterMark.setErrorCode(colorG);
                }
                if (!watermarkJO.isNull("colorB")) {
                    int colorB = watermarkJO.getInt("colorB");
                    waterMark.setResultCode(colorB);
                }
                if (!watermarkJO.isNull("strFont")) {
                    String strFont = watermarkJO.getString("strFont");
                    waterMark.setTitle(strFont);
                }
                if (!watermarkJO.isNull("dwEscapement")) {
                    int dwEscapement = watermarkJO.getInt("dwEscapement");
                    waterMark.setStartTime(dwEscapement);
                }
                if (!watermarkJO.isNull("keyword")) {
                    String keyword = watermarkJO.getString("keyword");
                    waterMark.setDescription(keyword);
                }
                if (!watermarkJO.isNull("isUsedTime")) {
                    int isUsedTime = watermarkJO.getInt("isUsedTime");
                    waterMark.setMode((byte) isUsedTime);
                }
                if (!watermarkJO.isNull("isUsedName")) {
                    int isUsedName = watermarkJO.getInt("isUsedName");
                    waterMark.setOption((byte) isUsedName);
                }
                if (!watermarkJO.isNull("dwWordType")) {
                    int dwWordType = watermarkJO.getInt("dwWordType");
                    waterMark.setWordType((byte) dwWordType);
                }
                if (!watermarkJO.isNull("fontHeight")) {
                    int fontHeight = watermarkJO.getInt("fontHeight");
                    waterMark.setRetCode(fontHeight);
                }
                if (!watermarkJO.isNull("alphaValue")) {
                    int alphaValue = watermarkJO.getInt("alphaValue");
                    waterMark.setDataLength(alphaValue);
                }
                if (!watermarkJO.isNull("markDistance")) {
                    int markDistance = watermarkJO.getInt("markDistance");
                    waterMark.setEndTime(markDistance);
                }
                if (!watermarkJO.isNull("waterMarkForm")) {
                    int waterMarkForm = watermarkJO.getInt("waterMarkForm");
                    waterMark.setSubStatus((byte) waterMarkForm);
                }
                //终端水印
                if (!jsStr.isNull("terminalName")) {
                    // terminalName is assigned again here and also copied into the watermark's
                    // url.
                    terminalName = jsStr.getString("terminalName");
                    waterMark.setUrl(terminalName);
                }
                //是否打开了水印
                if (!jsStr.isNull("isOpenWaterMark")) {
                    // When both keys are present, this replaces the value set from isWaterMark.
                    byte isOpenWaterMark = (byte) jsStr.getInt("isOpenWaterMark");
                    waterMark.setPacketType(isOpenWaterMark);
                }
            }

            if (!jsStr.isNull("operatorDisplayMode")) {
                operatorDisplayMode = (byte) jsStr.getInt("operatorDisplayMode");
            }
            // JSON ints are widened into the long fields. maxDownloadFileSize alone is read with
            // getLong.
            if (!jsStr.isNull("termUserID")) {
                termUserId = jsStr.getInt("termUserID");
            }
            if (!jsStr.isNull("denseLevel")) {
                denseLevel = jsStr.getInt("denseLevel");
            }
            if (!jsStr.isNull("isOpenDecryptLevel")) {
                openDecryptLevel = jsStr.getInt("isOpenDecryptLevel");
            }
            jsStr.isNull("visibleCount");
            if (!jsStr.isNull("offlineTime")) {
                offlineTime = jsStr.getInt("offlineTime");
            }
            if (!jsStr.isNull("userRight")) {
                userRight = jsStr.getInt("userRight");
            }
            if (!jsStr.isNull("dencryptMod")) {
                dencryptMode = jsStr.getInt("dencryptMod");
            }
            if (!jsStr.isNull("importFile")) {
                importFile = jsStr.getInt("importFile");
            }
            if (!jsStr.isNull("controlCode")) {
                controlCode = jsStr.getInt("controlCode");
            }
            if (!jsStr.isNull("allowPrintScreen")) {
                allowPrintScreen = jsStr.getInt("allowPrintScreen");
            }
            if (!jsStr.isNull("useWPS")) {
                useWPS = jsStr.getInt("useWPS");
            }
            if (!jsStr.isNull("wpsOpenType")) {
                wpsOpenType = jsStr.getInt("wpsOpenType");
            }
            if (!jsStr.isNull("maxDownloadFileSize")) {
                maxDownloadFileSize = jsStr.getLong("maxDownloadFileSize");
            }

            if (!jsStr.isNull("isVerificationCode")) {
                verificationCode = jsStr.getInt("isVerificationCode");
            }

            if (!jsStr.isNull("moduleCodes")) {    //应用功能模块权限
                // Read directly as an array, unlike the list keys above, which are taken as text
                // and re-parsed.
                JSONArray array = jsStr.getJSONArray("moduleCodes");
                for (int i = 0; i < array.length(); i++) {
                    int code = array.getInt(i);
                    moduleCodes.add(code);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }


        // Returns 1 whether or not parsing succeeded.
        return 1;
    }

    public boolean isValidPacket(byte[] message) {
        return true;
    }

    /**
     * 将服务地址拼接成一个字符串
     ***/
    public String joinServerAddresses() {
        // Returns null when no address was added. Otherwise each entry is followed by '#', so two
        // entries give "a:1#b:2#".
        if (!hasServerList()) {
            return null;
        }
        String result = "";
        for (String info : serverAddresses) {
            result = result + info + "#";
        }
        return result;
    }

    /**
     * 将密级信息拼接成一个字符串
     ***/
    public String joinDenseInfos() {
        // Two entries (3, "X") and (5, "Y") give "3%:%X%#%5%:%Y%#%".
        String result = "";
        for (LabelCounter info : denseInfos) {
            result = result + info.getCount() + "%:%";
            result = result + info.getLabel() + "%#%";
        }
        // 截取结果未被使用，末尾的分隔符保留
        if (!"".equals(result)) result.substring(0, result.length() - 3);
        return result;
    }

    public String joinUserRightDeptIds() {
        // Returns null unless userRight is exactly 1. The ids [5, 7] give "5:7:".
        if (userRight != 1) {
            return null;
        }
        String result = "";
        for (int i = 0; i < userRightDeptIds.size(); i++) {
            result += userRightDeptIds.get(i).toString();
            result += ":";
        }
        return result;
    }

    public String getCheckPolicy() {
        return checkPolicy;
    }

    public String getCompanyName() {
        return companyName == null ? "" : companyName;
    }

    public String getCompanyNumber() {
        return companyNumber == null ? "" : companyNumber;
    }

    public String getGroupName() {
        return groupName == null ? "" : groupName;
    }

    public int getVisibleCount() {
        return visibleCount;
    }

    public boolean hasServerList() {
        return hasServerList;
    }

    public boolean isControlCode() {
        // True only for the exact value 1.
        return 1 == controlCode;
    }

    public int getAllowPrintScreen() {
        return allowPrintScreen;
    }

    public String getPkeyMd5() {
        return pkeyMd5;
    }

    public int getDenseLevel() {
        return (int) denseLevel;
    }

    public int getRuleId() {
        return ruleId;
    }

    public boolean isUserRight() {
        return userRight == 1;
    }

    public boolean isDencryptMode() {
        return dencryptMode == 1;
    }

    public boolean isImportFile() {
        return importFile == 1;
    }

    public boolean isOpenDecryptLevel() {
        return 1 == openDecryptLevel;
    }

    public boolean isPkeyMd5NotChanged() {

        return pkeyMd5NotChanged;
    }

    public String getPkey() {
        return pkey;
    }

    public long getOfflineTime() {
        return offlineTime;
    }

    public int getOperatorDisplayMode() {
        // A zero mode is reported as 1. Every other value, including negative bytes, is returned
        // unchanged.
        return operatorDisplayMode == 0 ? 1 : operatorDisplayMode;
    }

    public int getBodyLength() {
        return bodyLength;
    }

    public ArrayList<Integer> getBodyLengths() {
        return bodyLengths;
    }

    public PacketMessage getWaterMark() {
        return waterMark;
    }

    public int getUseWPS() {

        return useWPS;
    }

    public long getMaxDownloadFileSize() {
        // A zero limit is replaced by 20971520 bytes and stored, so later calls return the stored
        // value.
        if (0 == maxDownloadFileSize) {
            maxDownloadFileSize = (1024 * 1024 * 20);//下载文件上限 默认最多20M
        }
        return maxDownloadFileSize;
    }

    public long getTermUserId() {
        return termUserId;
    }

    public String getTerminalName() {
        return null == terminalName ? "" : terminalName;
    }

    /**
     * Set from the last two bytes of each header parsed.
     */
    long sessionId;

    public String joinModuleCodes() {

        // Each code is followed by ':', so [2, 9] gives "2:9:". An empty list gives "".
        String result = "";
        for (int i = 0; i < moduleCodes.size(); i++) {
            result += moduleCodes.get(i).toString();
            result += ":";
        }

        return result;
    }

    public byte[] encodePkeyInfos() {

        // At most 256 records are written. The count goes into the first 2 bytes, little-endian.
        int recordCount = Math.min(pkeyInfos.size(), 256);
        short count = (short) recordCount;

        // The buffer is 51714 bytes: 2 for the count plus 256 slots of 202 bytes. It has this size
        // whatever the record count, and unused slots stay zero.
        byte[] result = new byte[257 * 2 + 200 * 256];
        byte[] countb = ByteUtils.shortToBytesLittleEndian(count);
        result[0] = countb[0];
        result[1] = countb[1];

        for (int i = 0; i < recordCount; i++) {
            PkeyInfo info = pkeyInfos.get(i);
            // Only the low 16 bits of recId are kept.
            short id = (short) info.recId;
            String key = info.pkey;
            // The key text is converted with the platform default charset.
            byte[] keyb = key.getBytes();

            byte[] idb = ByteUtils.shortToBytesLittleEndian(id);
            // 每条记录占 2 字节 id + 200 字节密钥
            int j = i * 200 + (i + 1) * 2;
            // The offset works out to i * 202 + 2, so record 0 starts at 2 and record 1 at 204.
            result[j++] = idb[0];
            result[j++] = idb[1];

            // Keys longer than 200 bytes are cut off. Shorter keys leave the rest of the slot as
            // zeros.
            int keyLength = Math.min(keyb.length, 200);
            for (int ii = 0; ii < keyLength; ii++) {
                result[j++] = keyb[ii];
            }
        }

        return result;
    }

    public int getVerificationCode() {
        return verificationCode;
    }

    public long getWpsOpenType() {
        return wpsOpenType;
    }
}
