/*
 * Read-only benefit entry holding an id and a name, with no setters.
 */
package br.com.belrelia.pbm.epharma.rest.model;

public class BenefitDTO {

    private String id;
    private String name;

    public String getId() { return id; }
    public String getName() { return name; }
}
