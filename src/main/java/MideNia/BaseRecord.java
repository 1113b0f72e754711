/*
 * Sends a key and a data object as one BaseMessage: serialize writes both with Java object
 * serialization into the payload and frames it, and parse unframes a message and reads the two
 * objects back.
 */
package MideNia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A typed message that carries a key and a data object, its payload their Java serialization.
 */
public class BaseRecord extends BaseMessage {

	private Object key;
	private Object data;

	public BaseRecord(Object key, Object data) {
		this.key = key;
		this.data = data;
	}

	public Object getKey() {
		return key;
	}

	public Object getData() {
		return data;
	}

	@Override
	public byte[] serialize() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			// Key before data; parse reads them back in this same order.
			out.writeObject(key);
			out.writeObject(data);
		} catch (IOException e) {
			throw new IoException(e);
		}
		// Set the payload first, because the base's length field counts its bytes.
		setPayload(bytes.toByteArray());
		return super.serialize();
	}

	@Override
	public void parse(byte[] bytes) {
		// The base strips the header first, so getPayload holds only the serialized objects.
		super.parse(bytes);
		try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(getPayload()))) {
			key = in.readObject();
			data = in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			throw new IoException(e);
		}
	}
}
