/*
 * Carries one entry of a regulatory data dictionary as a tree node, with table-level data (name,
 * description, version) and field-level data (type, length and digit limits, nullability,
 * dictionary items, source table and field, responsible staff, check relation) on the same object.
 * Every value is held as a String and each accessor only reads or writes its own field, so no
 * parsing, validation or defaulting happens here.
 */
package jes.ioc.entity.dna;

import jes.pub.model.TreeNodeModel;

/**
 * Tree structure comes from TreeNodeModel; these descriptive fields ride along on each node,
 * whether it stands for a table or a field.
 */
public class Regulatory extends TreeNodeModel {

    /**
     * Separate from cnName; the two are set independently and nothing here derives one from the
     * other.
     */
    private String name;
    /**
     * 中文名称（tableName&filedName中文）
     */
    private String cnName;
    /**
     * tableName
     */
    private String tableName;
    /**
     * tableNote
     */
    private String tableDesc;
    /**
     * version
     */
    private String version;
    /**
     * filedName
     */
    private String  filedName;
    /**
     * fieldNote
     */
    private String fieldDesc;
    /**
     * fieldType
     */
    private String fieldType;
    /**
     * xCharAcount
     */
    private String maxLength;
    /**
     * fX
     */
    private String minLength;
    /**
     * xDigit
     */
    private String maxDigit;
    /**
     * isNull
     */
    private String fieldIsNull;
    /**
     * dictItemCode、dictItemCodeName
     */
    private String dictItem;
    /**
     * supplyAbility
     */
    private String supplyAbility;
    /**
     * 填报提示
     */
    private String fillMsg;
    /**
     * 供数方tablename
     */
    private String tableFrom;
    /**
     * 供数方字段
     */
    private String fieldFrom;
    /**
     * 人工填报标记
     */
    private String handworkFlag;
    /**
     * 对应IT
     */
    private String itUser;
    /**
     * 对应业务
     */
    private String busUser;
    /**
     * 校验关系
     */
    private String checkRelation;
    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * The accessor pair keeps the filedName spelling, so bean-style property binding and any
     * mapping by name see the property as filedName, not fieldName.
     */
    public String getFiledName() {
        return filedName;
    }

    public void setFiledName(String filedName) {
        this.filedName = filedName;
    }
    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getFieldDesc() {
        return fieldDesc;
    }

    public void setFieldDesc(String fieldDesc) {
        this.fieldDesc = fieldDesc;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    /**
     * Length and digit limits are Strings, so an absent limit is null or whatever text the source
     * supplied; callers needing numbers must convert them and handle text that does not parse.
     */
    public String getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(String maxLength) {
        this.maxLength = maxLength;
    }

    public String getMinLength() {
        return minLength;
    }

    public void setMinLength(String minLength) {
        this.minLength = minLength;
    }

    public String getMaxDigit() {
        return maxDigit;
    }

    public void setMaxDigit(String maxDigit) {
        this.maxDigit = maxDigit;
    }

    /**
     * fieldIsNull is stored as text; the code here does not restrict it to any set of values.
     */
    public String getFieldIsNull() {
        return fieldIsNull;
    }

    public void setFieldIsNull(String fieldIsNull) {
        this.fieldIsNull = fieldIsNull;
    }

    /**
     * Code and name of the dictionary items share one String; splitting them is left to the
     * caller.
     */
    public String getDictItem() {
        return dictItem;
    }

    public void setDictItem(String dictItem) {
        this.dictItem = dictItem;
    }

    public String getTableFrom() {
        return tableFrom;
    }

    public void setTableFrom(String tableFrom) {
        this.tableFrom = tableFrom;
    }

    public String getFieldFrom() {
        return fieldFrom;
    }

    public void setFieldFrom(String fieldFrom) {
        this.fieldFrom = fieldFrom;
    }

    /**
     * Flag kept as text, so callers compare it with equals rather than testing a boolean.
     */
    public String getHandworkFlag() {
        return handworkFlag;
    }

    public void setHandworkFlag(String handworkFlag) {
        this.handworkFlag = handworkFlag;
    }

    public String getItUser() {
        return itUser;
    }

    public void setItUser(String itUser) {
        this.itUser = itUser;
    }

    public String getBusUser() {
        return busUser;
    }

    public void setBusUser(String busUser) {
        this.busUser = busUser;
    }

    public String getSupplyAbility() {
        return supplyAbility;
    }

    public void setSupplyAbility(String supplyAbility) {
        this.supplyAbility = supplyAbility;
    }

    public String getTableDesc() {
        return tableDesc;
    }

    public void setTableDesc(String tableDesc) {
        this.tableDesc = tableDesc;
    }

    /**
     * name is read back exactly as set; unlike cnName it carries no comment about combining table
     * and field names.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCnName() {
        return cnName;
    }

    public void setCnName(String cnName) {
        this.cnName = cnName;
    }

    public String getFillMsg() {
        return fillMsg;
    }

    public void setFillMsg(String fillMsg) {
        this.fillMsg = fillMsg;
    }

    public String getCheckRelation() {
        return checkRelation;
    }

    public void setCheckRelation(String checkRelation) {
        this.checkRelation = checkRelation;
    }
}
