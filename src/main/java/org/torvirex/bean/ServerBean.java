/*
 * Describes a server-side record of one address and one file path, with progress and status
 * counters. Its identity is the address and path together, compared ignoring case, and hashCode
 * folds case the same way so equal beans hash alike.
 */
package org.torvirex.bean;

/**
 * 服务器实体类
 */
public class ServerBean {

    /**
     * 地址
     */
    private String address;

    /**
     * 文件路径
     */
    private String filePath;

    /**
     * 进度
     */
    private int progress;
    /**
     * 状态
     */
    private int status;

    /**
     * Unlike ClientBean, this constructor sets progress and status directly. Address and filePath
     * must be non-null, or equals and hashCode throw NullPointerException.
     */
    public ServerBean(String address, String filePath, int progress, int status) {
        this.address = address;
        this.filePath = filePath;
        this.progress = progress;
        this.status = status;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else if (obj == null) {
            return false;
        } else if (obj instanceof ServerBean) {
            ServerBean bean = (ServerBean) obj;
            // Both fields must match ignoring case, and only the other bean's values are trimmed.
            // The same path at two addresses, or two paths at one address, gives distinct beans.
            return this.address.equalsIgnoreCase(bean.getAddress().trim()) &&
                    this.filePath.equalsIgnoreCase(bean.getFilePath().trim());
        } else {
            return false;
        }

    }

    /**
     * Hashes the trimmed address and file path, each char case-folded as equalsIgnoreCase compares
     * it, so equal beans hash alike.
     */
    @Override
    public int hashCode() {
        int h = 0;
        // Hashing the concatenation makes address "a" with path "bc" hash like "ab" with "c". This
        // only causes a collision, since equals still compares each field separately.
        for (char c : (address.trim() + filePath.trim()).toCharArray()) {
            h = 31 * h + Character.toLowerCase(Character.toUpperCase(c));
        }
        return h;
    }

    public String getAddress() {
        return address;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getProgress() {
        return progress;
    }

    public int getStatus() {
        return status;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        // Progress and status appear here even though equals ignores them, so two equal beans can
        // print differently.
        return "ServerBean{" +
                "address='" + address + '\'' +
                ", filePath='" + filePath + '\'' +
                ", progress=" + progress +
                ", status=" + status +
                '}';
    }
}
