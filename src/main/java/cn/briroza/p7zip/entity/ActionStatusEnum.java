/*
 * Five constants whose declared order fixes each ordinal, starting with None at 0.
 */
package cn.briroza.p7zip.entity;

/**
 * 菜单状态：隐藏文件操作、无选择、选中一个、选中多个、选中一个压缩包
 */
public enum ActionStatusEnum {
    None, Hide, Select_One, Select_Multi, Select_Zip
}
