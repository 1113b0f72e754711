/*
 * Package-private IoException subtype that passes its error code and message unchanged to the
 * IoException constructor.
 */
package MideNia;

//////////////////////////////////////////////////////////////////////////////
// DataIoException
// Inherits from IoException.
//////////////////////////////////////////////////////////////////////////////
class DataIoException extends IoException  {

    DataIoException(int error, String message)  {

        super(error, message);
    }
}
