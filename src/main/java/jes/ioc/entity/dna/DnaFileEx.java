/*
 * Describes one stored file: name, description, path, size, system type, issue date, issuing and
 * receiving organisations and last-modified info, plus the content itself in fileBlob. ssIdCN
 * holds a display name and is not a column. All values are plain fields with no checks. Dates are
 * strings, and fileLength is a BigDecimal that nothing here compares with the blob.
 */
package jes.ioc.entity.dna;

import java.math.BigDecimal;

/**
 * 系统文件(DNA_FILE_EX)，文件内容存于FILE_BLOB
 */
public class DnaFileEx {
    /** 文件主键 */
    private String fileKey;

    /** 文件名 */
    private String fileName;

    /** 文件描述 */
    private String fileDesc;

    /** 文件路径 */
    private String filePath;

    /** 文件大小 */
    private BigDecimal fileLength;

    /** 系统类型 */
    private String systemType;

    /** 发布日期 */
    private String issueDate;

    /** 发布机构 */
    private String issueOrgan;

    /** 接收机构 */
    private String acceptOrgan;

    /** 子系统id */
    private String ssId;

    /** 最后修改时间 */
    private String lastModifyDate;

    /** 最后修改人 */
    private String lastModifyUser;

    /**
     * v1 to v3 are three extra string columns; this class gives them no role beyond storage.
     */
    private String v1;

    private String v2;

    private String v3;

    /** 文件内容 */
    private byte[] fileBlob;

    /** 子系统名称(显示用，非表字段) */
    private String ssIdCN;

    public String getFileKey() {
        return fileKey;
    }

    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileDesc() {
        return fileDesc;
    }

    public void setFileDesc(String fileDesc) {
        this.fileDesc = fileDesc;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Returns the size exactly as it was set. It is not computed from fileBlob, so a 1024-byte
     * blob can sit beside a fileLength of 0.
     */
    public BigDecimal getFileLength() {
        return fileLength;
    }

    public void setFileLength(BigDecimal fileLength) {
        this.fileLength = fileLength;
    }

    public String getSystemType() {
        return systemType;
    }

    public void setSystemType(String systemType) {
        this.systemType = systemType;
    }

    /**
     * Issue date is kept as a string with no enforced format, so text ordering matches date
     * ordering only when every writer uses one fixed-width form such as yyyyMMdd.
     */
    public String getIssueDate() {
        return issueDate;
    }

    public void setIssueDate(String issueDate) {
        this.issueDate = issueDate;
    }

    public String getIssueOrgan() {
        return issueOrgan;
    }

    public void setIssueOrgan(String issueOrgan) {
        this.issueOrgan = issueOrgan;
    }

    public String getAcceptOrgan() {
        return acceptOrgan;
    }

    public void setAcceptOrgan(String acceptOrgan) {
        this.acceptOrgan = acceptOrgan;
    }

    public String getSsId() {
        return ssId;
    }

    public void setSsId(String ssId) {
        this.ssId = ssId;
    }

    public String getLastModifyDate() {
        return lastModifyDate;
    }

    public void setLastModifyDate(String lastModifyDate) {
        this.lastModifyDate = lastModifyDate;
    }

    public String getLastModifyUser() {
        return lastModifyUser;
    }

    public void setLastModifyUser(String lastModifyUser) {
        this.lastModifyUser = lastModifyUser;
    }

    public String getV1() {
        return v1;
    }

    public void setV1(String v1) {
        this.v1 = v1;
    }

    public String getV2() {
        return v2;
    }

    public void setV2(String v2) {
        this.v2 = v2;
    }

    public String getV3() {
        return v3;
    }

    public void setV3(String v3) {
        this.v3 = v3;
    }

    /**
     * Returns the array itself, not a copy, so any change a caller makes to it changes this
     * object's content too.
     */
    public byte[] getFileBlob() {
        return fileBlob;
    }

    /**
     * Keeps a reference to the caller's array; later writes to that array show up here.
     */
    public void setFileBlob(byte[] fileBlob) {
        this.fileBlob = fileBlob;
    }

    /**
     * Null until a caller sets it; nothing here derives it from ssId.
     */
    public String getSsIdCN() {
        return ssIdCN;
    }

    public void setSsIdCN(String ssIdCN) {
        this.ssIdCN = ssIdCN;
    }
}
