/*
 * Holds the metadata of one file record in boxed, nullable fields, with plain getters and setters
 * and a toString for logging. No method checks or converts a value, so each getter returns exactly
 * what its setter last stored, or null if it was never set.
 */
package ca.miralin.API_Miralin.model;

public class File {

    /**
     * Every field is a wrapper type, so an unset value reads back as null rather than zero or
     * false. Callers that unbox getIdFile, getLatitude or getCompressed into primitives must check
     * for null first.
     */
    private Integer idFile;
    private Integer idBranchRoot;
    private Integer idContact;
    private String originalName;
    private String mimeType;
    /**
     * Although its name suggests bytes, this is a String, and it is stored and returned unchanged.
     */
    private String byteArray;
    private String visibility;
    private Double longitude;
    private Double latitude;
    private String extension;
    private Boolean compressed;
    private String path;

    public Integer getIdFile() {
        return idFile;
    }
    public void setIdFile(Integer idFile) {
        this.idFile = idFile;
    }
    public Integer getIdBranchRoot() {
        return idBranchRoot;
    }
    public void setIdBranchRoot(Integer idBranchRoot) {
        this.idBranchRoot = idBranchRoot;
    }
    public Integer getIdContact() {
        return idContact;
    }
    public void setIdContact(Integer idContact) {
        this.idContact = idContact;
    }
    public String getOriginalName() {
        return originalName;
    }
    public void setOriginalName(String originalName) {
        this.originalName = originalName;
    }
    public String getMimeType() {
        return mimeType;
    }
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
    public String getByteArray() {
        return byteArray;
    }
    public void setByteArray(String byteArray) {
        this.byteArray = byteArray;
    }
    public String getVisibility() {
        return visibility;
    }
    public void setVisibility(String visibility) {
        this.visibility = visibility;
    }
    public Double getLongitude() {
        return longitude;
    }
    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
    public Double getLatitude() {
        return latitude;
    }
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }
    public String getExtension() {
        return extension;
    }
    public void setExtension(String extension) {
        this.extension = extension;
    }
    public Boolean getCompressed() {
        return compressed;
    }
    public void setCompressed(Boolean compressed) {
        this.compressed = compressed;
    }

    public void setPath(String path){
        this.path = path;
    }

    public String getPath(){
        return this.path;
    }

    /**
     * Lists nine fields in a fixed order but leaves out byteArray, compressed and path, so two
     * records that differ only in those print identically.
     */
    @Override
    public String toString() {
        return "File [idFile=" + idFile + ", idBranchRoot=" + idBranchRoot+ ", idContact=" + idContact+ ", originalName=" + originalName+ ", mimeType=" + mimeType+ ", extension=" + extension+ ", visibility=" + visibility+ ", longitude=" + longitude+ ", latitude=" + latitude
                + "]";
    }


}
