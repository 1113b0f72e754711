/*
 * Converts a JDBC Blob into its binary stream; null comes back as null and any other value passes
 * through unchanged.
 */
package MideNia;

import java.sql.Blob;

///	<summary>
///	将BLOB转换为二进制码流
///	</summary>
class BlobToStreamConverter implements ValueConverter
{
	/**
	 * Any exception from getBinaryStream is rethrown as a DriverException tagged
	 * Blob2BinaryStreamCast, carrying the original message.
	 */
	@Override
	public Object convert(Object value, QueryOptions options) throws Exception{
		if (value == null) {
			return null;
		}
		Object rs = value;
		try	{
			if(value instanceof Blob){
				rs = ((Blob)value).getBinaryStream();
            }
		} catch (Exception ex){
			throw new DriverException("Blob2BinaryStreamCast",ex.getMessage());
		}
		return rs;
	}
}
