/*
 * Serializable record of one status file with a type code, path, name and downloaded flag;
 * toString prints every field except the flag.
 */
package star.statusalldownloader.model;

import java.io.Serializable;

public class ModelStatus implements Serializable {
    public int fileType; //1->image, 2->video
    public String filePath, fileName;
    public boolean isDownloaded = false;

    public ModelStatus(int fileType, String filePath, String fileName) {
        this.fileType = fileType;
        this.filePath = filePath;
        this.fileName = fileName;
    }

    @Override
    public String toString() {
        return "ModelStatus{" +
                "fileType=" + fileType +
                ", filePath='" + filePath + '\'' +
                ", fileName='" + fileName + '\'' +
                '}';
    }
}
