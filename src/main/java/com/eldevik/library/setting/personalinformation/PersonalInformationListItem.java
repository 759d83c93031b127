package com.eldevik.library.setting.personalinformation;

/**
 * One row of the personal information list.
 */
public class PersonalInformationListItem {
    /** Which item this row shows: PersonalInformationModel.ITEM_*. */
    public int itemType;
    /** Icon of the row (drawable). */
    public int imageIdentifier;
    /** Label, e.g. "身高". */
    public String itemName;
    /** Value as shown, e.g. "170cm". */
    public String itemText;
}
