/*
 * Mutable settings holder whose package-private fields carry default values for the TransWS
 * service, FTP upload and a set of behaviour flags. Each field has a plain public getter and
 * setter with no validation, and nothing here reads or writes storage. Most flags are Boolean
 * wrappers rather than primitives, so a setter may store null and the matching getter then returns
 * null.
 */
package pl.welvilor.smieciarka.tables;

public class tableUstawienia {

    /**
     * TransWS defaults; the setters replace them with no check on format or emptiness.
     */
    String urlTransWS = "http://203.0.113.10:8001/TransWS/Service.asmx";
    String hasloTransWS = "PASSWORD";
    String kodsamTransWS = "S01";

    /**
     * FTP group: ftpON and ftpPassiveMode start false, and nothing in this class ties the other
     * FTP fields to ftpON.
     */
    Boolean ftpON = false;
    String ftpIp = "192.168.0.1";
    String ftpAuthorization = "anonymous";
    String ftpUser = "ftp.user@example.com";
    String ftpDirectory = "/SMIECI";
    Boolean ftpPassiveMode = false;

    /**
     * Plain ints defaulting to 0 and 7; their setters accept any int, including negative values.
     */
    int pokazWorki = 0;
    int dniNaprzod = 7;
    Boolean rubbishDumbObligatory = false;
    Boolean refreshDicionaryAlways = true;
    Boolean bringOutInSame = true;

    /**
     * The capitalised fields are assigned in their setters without this, which works because the
     * lowercase parameter names do not shadow them.
     */
    Boolean GpsAtStart = false;
    Boolean SendRealTimeData = false;
    Boolean CheckForUpdates = true;
    Boolean RunRFIDreader = false;

    Boolean ShowNearestProperty = false;
    Boolean JumpNext = true;
    Boolean PodpowPoj = true;

    Boolean SendPhotos = true;
    Boolean ControlCompanies = false;


    public String getUrlTransWS() {
        return urlTransWS;
    }

    public void setUrlTransWS(String urlTransWS) {
        this.urlTransWS = urlTransWS;
    }

    public String getHasloTransWS() {
        return hasloTransWS;
    }

    public void setHasloTransWS(String hasloTransWS) {
        this.hasloTransWS = hasloTransWS;
    }

    public String getKodsamTransWS() {
        return kodsamTransWS;
    }

    public void setKodsamTransWS(String kodsamTransWS) {
        this.kodsamTransWS = kodsamTransWS;
    }

    /**
     * Boolean getters return the wrapper, so unboxing a stored null into a boolean at the call
     * site throws NullPointerException.
     */
    public Boolean getFtpON() {
        return ftpON;
    }

    public void setFtpON(Boolean ftpON) {
        this.ftpON = ftpON;
    }

    public String getFtpIp() {
        return ftpIp;
    }

    public void setFtpIp(String ftpIp) {
        this.ftpIp = ftpIp;
    }

    public String getFtpAuthorization() {
        return ftpAuthorization;
    }

    public void setFtpAuthorization(String ftpAuthorization) {
        this.ftpAuthorization = ftpAuthorization;
    }

    public String getFtpUser() {
        return ftpUser;
    }

    public void setFtpUser(String ftpUser) {
        this.ftpUser = ftpUser;
    }

    public String getFtpDirectory() {
        return ftpDirectory;
    }

    public void setFtpDirectory(String ftpDirectory) {
        this.ftpDirectory = ftpDirectory;
    }

    public Boolean getFtpPassiveMode() {
        return ftpPassiveMode;
    }

    public void setFtpPassiveMode(Boolean ftpPassiveMode) {
        this.ftpPassiveMode = ftpPassiveMode;
    }

    public int getPokazWorki() {
        return pokazWorki;
    }

    public void setPokazWorki(int pokazWorki) {
        this.pokazWorki = pokazWorki;
    }

    public int getDniNaprzod() {
        return dniNaprzod;
    }

    public void setDniNaprzod(int dniNaprzod) {
        this.dniNaprzod = dniNaprzod;
    }

    public Boolean getRubbishDumbObligatory() {
        return rubbishDumbObligatory;
    }

    public void setRubbishDumbObligatory(Boolean rubbishDumbObligatory) {
        this.rubbishDumbObligatory = rubbishDumbObligatory;
    }

    public Boolean getRefreshDicionaryAlways() {
        return refreshDicionaryAlways;
    }

    public void setRefreshDicionaryAlways(Boolean refreshDicionaryAlways) {
        this.refreshDicionaryAlways = refreshDicionaryAlways;
    }

    public Boolean getBringOutInSame() {
        return bringOutInSame;
    }

    public void setBringOutInSame(Boolean bringOutInSame) {
        this.bringOutInSame = bringOutInSame;
    }

    public Boolean getGpsAtStart() {
        return GpsAtStart;
    }

    public void setGpsAtStart(Boolean gpsAtStart) {
        GpsAtStart = gpsAtStart;
    }

    public Boolean getSendRealTimeData() {
        return SendRealTimeData;
    }

    public void setSendRealTimeData(Boolean sendRealTimeData) {
        SendRealTimeData = sendRealTimeData;
    }

    public Boolean getCheckForUpdates() {
        return CheckForUpdates;
    }

    public void setCheckForUpdates(Boolean checkForUpdates) {
        CheckForUpdates = checkForUpdates;
    }

    public Boolean getRunRFIDreader() {
        return RunRFIDreader;
    }

    public void setRunRFIDreader(Boolean runRFIDreader) {
        RunRFIDreader = runRFIDreader;
    }

    public Boolean getShowNearestProperty() {
        return ShowNearestProperty;
    }

    public void setShowNearestProperty(Boolean showNearestProperty) {
        ShowNearestProperty = showNearestProperty;
    }

    public Boolean getJumpNext() {
        return JumpNext;
    }

    public void setJumpNext(Boolean jumpNext) {
        JumpNext = jumpNext;
    }

    /**
     * The getter and setter names differ from the backing field PodpowPoj, so JavaBeans-style
     * introspection sees the property as podpowiadajPojemnik.
     */
    public Boolean getPodpowiadajPojemnik() {
        return PodpowPoj;
    }

    public void setPodpowiadajPojemnik(Boolean podpowiadajPojemnik) {
        PodpowPoj = podpowiadajPojemnik;
    }

    public Boolean getSendPhotos() {
        return SendPhotos;
    }

    public void setSendPhotos(Boolean sendPhotos) {
        SendPhotos = sendPhotos;
    }

    public Boolean getControlCompanies() {
        return ControlCompanies;
    }

    public void setControlCompanies(Boolean controlCompanies) {
        ControlCompanies = controlCompanies;
    }
}
