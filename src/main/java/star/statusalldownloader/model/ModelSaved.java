/*
 * Serializable record of one saved file: its type code, full path and name, plus a downloaded flag
 * that toString leaves out.
 */
package star.statusalldownloader.model;

import java.io.Serializable;

public class ModelSaved implements Serializable {
    public int fileType;
    public String filePath, fileName;
    /**
     * Starts false and is set true by SaveAdapter after a successful copy.
     */
    public boolean isDownloaded = false;

    public ModelSaved(int fileType, String filePath, String fileName) {
        this.fileType = fileType;
        this.filePath = filePath;
        this.fileName = fileName;
    }

    @Override
    public String toString() {
        return "ModelSaved{" +
                "fileType=" + fileType +
                ", filePath='" + filePath + '\'' +
                ", fileName='" + fileName + '\'' +
                '}';
    }
}
