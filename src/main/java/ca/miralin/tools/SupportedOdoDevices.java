/*
 * Lists the supported ODO device models, each with its display name, such as ODO-50.
 */
package ca.miralin.tools;

public enum SupportedOdoDevices {

    ODO50("ODO-50"),
    ODO25("ODO-25"),
    ODO18("ODO-18"),
    ODO10("ODO-10"),
    ODOconnect("ODOCONNECT");


    private String name;
    SupportedOdoDevices(String name){
        this.name = name;
    }

    public String getName(){
        return name;
    }
}
