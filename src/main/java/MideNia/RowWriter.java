/*
 * Callback interface for writing output. Its methods take single indexed fields, a full record
 * with many string, number and flag arguments and a byte payload, indexed and named values, and
 * blobs with byte content and a boolean array. The indexed, named and blob methods each come with
 * an alternate variant of the same signature.
 */
package MideNia;

public interface RowWriter
{  
	void writeField(int paramInt, String paramString);  
	void writeRecord(int paramInt1, String paramString1, int paramInt2, String paramString2, String paramString3, String paramString4, String paramString5, boolean paramBoolean1, byte[] paramArrayOfByte, String paramString6, int paramInt3);  
	void writeIndexed(String paramString1, int paramInt1, int paramInt2, String paramString2);  
	void writeIndexedAlt(String paramString1, int paramInt1, int paramInt2, String paramString2);  
	void writeNamed(String paramString1, int paramInt, String paramString2); 
	void writeBlob(String paramString1, int paramInt, byte[] paramArrayOfByte, String paramString2, String paramString3, String paramString4, boolean[] paramArrayOfBoolean);  
	void writeBlobAlt(String paramString1, int paramInt, byte[] paramArrayOfByte, String paramString2, String paramString3, String paramString4, boolean[] paramArrayOfBoolean);  
	void writeNamedAlt(String paramString1, int paramInt, String paramString2); 
}
