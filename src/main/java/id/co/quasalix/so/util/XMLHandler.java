/*
 * Builds a tree of nested maps from XML while a SAX parser runs, then looks values up in it by
 * space-separated paths. startElement pushes one stack entry per element, characters fills a
 * shared text buffer, and endElement pops the entry and stores it in its parent's lazily created
 * map. Text becomes a String, elements without text become lists of their child maps, and "string"
 * elements collect into a list of Strings. When the outermost element closes, its map, or a
 * one-entry map of its text, becomes the result read by getResult.
 */
package id.co.quasalix.so.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLHandler extends DefaultHandler {
	
	/**
	 * Key under which an element's attribute map is stored beside its children or its text.
	 */
	public static final String ELEMENT_ATTRIBUTE = "_Attributes";
	
	private String mNodeValueStr;
	
	private final boolean IS_CONSOLE_WIRTE = false;
	
	/**
	 * Key holding the text when an element with text also has attributes.
	 */
	private final String ELEMENT_VALUE = "_Value";
	
	/**
	 * Name of the element closed just before, checked at the next closing tag for a "[null]"
	 * entry.
	 */
	private String mBeforeNodeName = null;
	
	/**
	 * Shared by all elements and cleared at every start and end tag. At a closing tag it holds
	 * only the text after the last child closed, so a parent with children usually ends up with
	 * whitespace that trims to empty.
	 */
	private StringBuffer mNodeValueBuffer = null;
	
	/**
	 * Open elements, innermost last.
	 */
	private List<StackItem> mNodeStackList = null;
	
	/**
	 * Stays null until the outermost element closes.
	 */
	private HashMap<String, Object> mResultMap = null;
	
	// Attribute 정보
	private boolean mIsAttrOption = false;
	
	
	public XMLHandler() {
		mNodeStackList = new ArrayList<StackItem>();
		mNodeValueBuffer = new StringBuffer();
	}
	
	
	public void printText() {
		System.out.println( "obj1 = " + this.getResult( "qs_q" ) );
		System.out.println( "obj2 = " + this.getResult( "qs_ac_id" ) );
		System.out.println( "obj3 = " + this.getResult( "arrayOfRecommandKeywords 0 string" ) );
		System.out.println( "----------------------------------" );
		System.out.println( "#obj4 = " + this.getResult( "CategoryGroup" ) );
		System.out.println( "----------------------------------" );
		System.out.println( "obj5 = " + this.getResult( "OglPBID" ) );
		System.out.println( "obj6 = " + this.getResult( "GoodsList 0" ) );
		System.out.println( "----------------------------------" );
	}
	
	
	/**
	 * When false, attributes are ignored in startElement, so the _Attributes entries are never
	 * created.
	 */
	public void setAttrOption( boolean option ) {
		mIsAttrOption = option;
	}
	
	
	public void startElement( String uri, String localName, String qName, Attributes attributes ) {
		mNodeValueBuffer.setLength( 0 );
		
		if( mIsAttrOption ) {
			
			int attrSize = attributes.getLength();
			
			// attribute 정보가 있는 경우
			if( attrSize > 0 ) {
				HashMap<String, String> attrMap = new HashMap<String, String>();
				
				for( int i=0; i< attrSize; i++ ) {
					attrMap.put( attributes.getLocalName( i ), attributes.getValue( i ) );
				}
				push( qName, attrMap );
			} else {
				push( qName );
			}
			
		} else {
			push( qName );
		}
	}
	
	
	/**
	 * Example: <a><b>x</b><c/><c/></a> gives b = "x" and c = [null, null] inside a's map. Because
	 * a has no parent, that map becomes the result itself, so paths start at "b" or "c", not at
	 * "a".
	 */
	public void endElement( String uri, String localName, String qName ) throws SAXException {
		StackItem oCurrentItem, oStackItem;
		
		oCurrentItem = pop();
		oStackItem = getTopStackItem();
		
		mNodeValueStr = mNodeValueBuffer.toString().trim();
		
		// 최상단 아이템이 수행된 경우
		if( oStackItem == null ) {
			// current 아이템에 값이 없는 경우, 맵을 생성
			if( oCurrentItem.value == null ) {
				mResultMap = new HashMap<String, Object>();
				mResultMap.put( oCurrentItem.key, mNodeValueStr );
			} else {
				mResultMap = oCurrentItem.value;
			}
		} else {
			// 스택 Map 컨테이너가 없는 경우 생성하는 작업
			if( oStackItem.value == null ) {
				oStackItem.value = new HashMap<String, Object>();
			}
			
			// 현재 아이템의 값이 없는 경우 : ArrayList<HashMap> 형식으로 관리한다.
			if( mNodeValueStr.length() == 0 ) {
				
				ArrayList<HashMap<String, Object>> itemList = null;
				// A same-named sibling with text left a String or map there: the later element replaces it.
				if( oStackItem.value.get( qName ) instanceof ArrayList ) {
					itemList = (ArrayList<HashMap<String, Object>>)oStackItem.value.get( qName );
				} else {
					itemList = new ArrayList<HashMap<String, Object>>();
				}
				
				
				// attribute 정보가 있는 경우
				if( oCurrentItem.attr != null ) {
					// Attri 정보를 추가하기 위한 작업
					if( oCurrentItem.value == null ) {
						oCurrentItem.value = new HashMap<String, Object>();
					}
					
					oCurrentItem.value.put( ELEMENT_ATTRIBUTE, oCurrentItem.attr );
				}
				
				// The value added is null for an element with no children and no attributes.
				itemList.add( oCurrentItem.value );
				oStackItem.value.put( qName, itemList );
			
			} else {  // 값이 있는 경우 문자열 형식으로 변환한다.
				
				// string 태그의 값은 목록으로 관리한다.
				if( "string".equals( qName ) ) {
					
					ArrayList<String> itemList = null;
					if( oStackItem.value.containsKey( qName ) ) {
						itemList = (ArrayList<String>)oStackItem.value.get( qName );
					} else {
						itemList = new ArrayList<String>();
					}
					
					itemList.add( mNodeValueStr );
					oStackItem.value.put( qName, itemList );
				} else {
					
					// attribute 정보가 있는 경우
					if( oCurrentItem.attr != null ) {
						// Attri 정보를 추가하기 위한 작업
						// 값을 맵에 저장하는 작업
						HashMap<String, Object> tempMap = new HashMap<String, Object>();
						
						tempMap.put( ELEMENT_VALUE, mNodeValueStr );
						tempMap.put( ELEMENT_ATTRIBUTE, oCurrentItem.attr );
						// Example: <p u="kg">5</p> is stored as p = {_Value: "5", _Attributes: {u:
						// "kg"}}.
						oStackItem.value.put( qName, tempMap );
						
					} else {
						// A later same-named sibling with text overwrites this entry.
						oStackItem.value.put( qName, mNodeValueStr );
					}
					
				}
				
			}
		
		}
		
		//NullString 문자열 표시 처리 하기 위한 작업
		if( mBeforeNodeName != null && oStackItem != null && "[null]".equals( String.valueOf( oStackItem.value.get( mBeforeNodeName ) ) ) ) {
			// String.valueOf gives "[null]" for the text "[null]" and also for a one-item list
			// holding null, such as a single empty element. Either way, the previous element's
			// entry in the current parent's map is dropped.
			oStackItem.value.remove( mBeforeNodeName );
		}
		
		mBeforeNodeName = qName;
		
		// Cleared so the parent's text does not include this child's text.
		mNodeValueBuffer.setLength( 0 );
	}
	
	
	/**
	 * A parser may split one text node over several calls, so the text is appended rather than
	 * replaced.
	 */
	public void characters( char[] ch, int start, int length ) throws SAXException {
		mNodeValueBuffer.append( ch, start, length );
	}
	
	
	public HashMap<String, Object> getResult() {
		return mResultMap;
	}
	
	
	/**
	 * Example: "GoodsList 0 name" gets GoodsList from the result map, index 0 of that list, then
	 * key name. A String met before the path ends is returned at once. A missing key gives null,
	 * and a non-numeric step on a list returns null.
	 */
	public Object getResult( String strNodePath ) {
		if( strNodePath == null ) return null;
		
		String[] nodePathArray = strNodePath.split( " " );
		if( nodePathArray == null  ) return null;
		
		Object obj = mResultMap.get( nodePathArray[0] );
		
		try {
			int pathSize = nodePathArray.length;
			
			for( int i=1; i<pathSize; i++ ) {
				if( obj instanceof HashMap<?, ?> ) {
					obj = ((HashMap<?, ?>)obj).get( nodePathArray[i] );
				} else if( obj instanceof ArrayList<?> ) {
					obj = ((ArrayList<?>)obj).get( Integer.parseInt( nodePathArray[i] ) );
				} else if( obj instanceof String ) {
					return (String)obj;
				}
			}
		} catch( NumberFormatException nfe ) {
			System.out.println( "--- NumberFormatException" );
			return null;
		}
	
		return obj;
	}
	
	
	/**
	 * Walks the path the same way over the given map. Any exception, such as an index out of
	 * range, is printed and yields null.
	 */
	public static Object getResult( Map<String, Object> resultMap, String strNodePath ) {
		if( resultMap == null ) return null;
		if( strNodePath == null ) return null;
		
		String[] nodePathArray = strNodePath.split( " " );
		if( nodePathArray == null  ) return null;
		
		Object obj = resultMap.get( nodePathArray[0] );
		
		try {
			int pathSize = nodePathArray.length;
			
			for( int i=1; i<pathSize; i++ ) {
				if( obj instanceof HashMap<?, ?> ) {
					obj = ((HashMap<?, ?>)obj).get( nodePathArray[i] );
				} else if( obj instanceof ArrayList<?> ) {
					obj = ((ArrayList<?>)obj).get( Integer.parseInt( nodePathArray[i] ) );
				} else if( obj instanceof String ) {
					return (String)obj;
				}
			}
		} catch( NumberFormatException nfe ) {
			nfe.printStackTrace();
			return null;
		} catch( Exception ex ) {
			ex.printStackTrace();
			return null;
		}
	
		return obj;
	}
	
	
	public void push( String elementName ) {
		push( elementName, null );
	}
	
	
	public void push( String elementName, HashMap<String, String> attrMap ) {
		mNodeStackList.add( new StackItem( elementName, attrMap ) );
	}
	
	
	/**
	 * Expects a non-empty stack, which holds when every end tag matches a start tag.
	 */
	public StackItem pop() {
		int listSize = mNodeStackList.size();
		final StackItem popItem = mNodeStackList.get( listSize-1 );
		mNodeStackList.remove( mNodeStackList.size()-1 );
		
		return popItem;
	}
	
	
	public StackItem getTopStackItem() {
		int listSize = mNodeStackList.size();
		
		// Null when the element just popped was the outermost one.
		return listSize > 0 ? mNodeStackList.get( mNodeStackList.size()-1 ) : null;
	}
	
	
	/**
	 * key is the element name, value holds its children and is created only when needed, and attr
	 * is null unless attributes were captured.
	 */
	private class StackItem {
		public StackItem( String key, HashMap<String, String> attrMap ) {
			this.key = key;
			this.attr = attrMap;
		}
		
		public String key = null;
		public HashMap<String, Object> value = null;
		public HashMap<String, String> attr = null;
	}
	
	
	public static void main( String[] args ) {}
}
