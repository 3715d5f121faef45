/*
 * Marshalls an ImmutableList by marshalling each item with one item Marshaller, then combining the
 * byte arrays in index order.
 */
package aries.util;

/**
 * 不可变列表(ImmutableList)序列化辅助类。
 */
public class ImmutableListMarshaller {
	public static Marshaller wrap(final Marshaller itemMarshaller){
		return new Marshaller(){

			// Reached through marshall(Object), which casts; a non-list argument throws
			// ClassCastException.
			public ImmutableByteArray marshall(ImmutableList list) {
				ImmutableByteArray[] itemBytes = new ImmutableByteArray[list.getCount()];
				for(int i=0;i<itemBytes.length;++i){
					itemBytes[i] = itemMarshaller.marshall(list.getItem(i));
				}
				return ByteArrayListMarshaller.marshall(itemBytes);
			}

			@Override
			public ImmutableByteArray marshall(Object obj) {
				return marshall((ImmutableList)obj);
			}};
	}
}
