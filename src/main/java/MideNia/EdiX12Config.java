/*
 * Sets up EDI configuration for the X12 format, using file edi.dat.
 */
package MideNia;

public class EdiX12Config extends EdiConfig {

  public EdiX12Config() {
    super("", "X12", "edi.dat");
  }
}
