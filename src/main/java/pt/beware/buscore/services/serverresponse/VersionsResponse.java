/*
 * Maps a "response" XML document holding an optional "Operators" list and an optional "Versions"
 * list, using Simple XML. Each getter returns null when its wrapper element is missing, because
 * neither list field has an initializer.
 */
package pt.beware.buscore.services.serverresponse;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "response", strict = false)
public class VersionsResponse {

    @ElementList(name = "Operators", required = false)
    private List<Operator> operatorList;

    @ElementList(name = "Versions",required = false)
    private List<Version> versionList;

    public List<Version> getVersionList(){
        return versionList;
    }

    public List<Operator> getOperatorList() {
        return operatorList;
    }

    @Root(name = "Version", strict = false)
    public static class Version{

        @Attribute(name = "Id", required = false)
        private int id;

        @Attribute(name = "Entity", required = false)
        private String entity;

        @Element(name = "IdOperatorCastor", required = false)
        private int operatorId;

        @Attribute(name = "VersionNumber",required = false)
        private int versionNumber;

        @Attribute(name = "TimeStamp",required = false)
        private String timestamp;

        public int getVersionNumber() {
            return versionNumber;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public int getId() {
            return id;
        }

        public String getEntity() {
            return entity;
        }

        public int getOperatorId() {
            return operatorId;
        }
    }

    public static class Operator{

        @Attribute(name = "Name", required = false)
        private String name;

        @Attribute(name = "Id",required =  false)
        private int id;

        @Attribute(name = "Logo", required = false)
        private String logoUrl;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getLogoUrl() {
            return logoUrl;
        }
    }
}
