/*
 * Builds service names for traced calls from the request URI for HTTP requests and, when
 * appending, from a procedure path found in a byte-array call argument. In appendServiceName with
 * a param, parse walks the parameter order to the first array argument. bytesToText then flattens
 * that argument into one space-separated line, and extractPathFromLines with extractPathToken pick
 * the token containing .p. Without a usable parameter order, the name comes from removeDummyText
 * instead.
 */
package aries.runtime.tracer.adapter;

import aries.base.ParameterWrapper;
import aries.base.log.Logger;
import aries.control.bci.BCI_TYPE;
import aries.runtime.IAdapterServiceName;
import aries.util.Cast;
import aries.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

import javax.servlet.http.HttpServletRequest;

/**QAD用呼び出し名規約変換。
*　byte[]パラメータに含まれるSQLの .p パス名を呼び出し名に付加する。
**/
public class ServiceNameAdapterForQADImpl 
	extends AbstractDefaultAdapter implements IAdapterServiceName {

	@Override
	public String getHttpServiceName(Object request ) {
		if(request instanceof HttpServletRequest){
			return ((HttpServletRequest)request).getRequestURI();
		}
		return null;
	}

	@Override
	public String getServiceName(String value, ParameterWrapper param) {
		return order(value, param);
	}

	@Override
	public String changeServiceName(String value, ParameterWrapper param) {
		return order(value, param);
	}

	@Override
	public String changeServiceName(String value, Object afterValue) {
		if(afterValue instanceof String){
			return (String)afterValue;
		}
		return value;
	}

	@Override
	public String appendServiceName(String value, String k, ParameterWrapper param) {
		if(param == null){
			return null;
		}

		String parse = parse(k, param);
		// The path is added after a plus sign only when non-empty and not already part of value;
		// e.g. value svc with path a.p gives svc+a.p, and a second call leaves svc+a.p as is.
		if(parse != null && !"".equals(parse) && !value.contains(parse)){  /* 同じ文字列の場合は加える必要がない。*/
			return value + '+' + parse;
		}else{
			return value;
		}
	}

	@Override
	public String appendServiceName(String before, String key, Object returnObj) {
		if(returnObj == null){
			return null;
		}
		return before + '+' + returnObj;
	}

	@Override
	public String appendServiceName(String value, String k) {
		if(k == null){
			return null;
		}
		return value + '+' + k;
	}
	
	/**paramにSQLが含まれている場合、SQLを分析して.pを返す。（SQLが含まれていない場合はnull）
	 * @param sql
	 * @return　sqlからコールするパス名。
	 * @throws IOException
	 */
	private String extractPathFromLines(String sql) throws IOException{
		String pathName = null;
		BufferedReader br = new BufferedReader(new StringReader(sql));
		String lineSQL;
		while((lineSQL = br.readLine()) != null){
			// Only lines containing .p followed by a space count, and a later match overwrites an
			// earlier one; since bytesToText emits a single line, there is at most one candidate.
			if(!lineSQL.contains(".p ")){
				continue;
			}
			pathName = extractPathToken(lineSQL);
		}
		return pathName;
	}
	
	/**sqlからコールするパス名をtokenで分解して参照して返す。
	 * @param lineSQL
	 * @return　sqlからコールするパス名。
	 */
	private String extractPathToken(String lineSQL) {
		String pathName = "";
		String[] tokens = lineSQL.split(" ");
		// Returns the first token containing .p, dropping its first character when that is not a
		// letter, e.g. 1abc.p becomes abc.p; empty tokens from repeated spaces never match.
		for(int i = 0, l = tokens.length; i < l; i++){
			String token = tokens[i];
			if(!token.contains(".p")){
				continue;
			}
			if(Character.isLetter(token.charAt(0))){
				return token;
			}
			return token.substring(1);
		}
		return pathName;
	}

	/**parameterOrderの順にパラメータを調べ、最初の配列パラメータからパス名を取得する。
	 */
	protected String parse(String value, ParameterWrapper param){
		if(param == null || param.getParameterOrder() == null){
			return removeDummyText(value, BCI_TYPE.EXTERNAL_CALL_NAMING_PARAMETER.getType());
		}
		try{
			String[] order = StringUtils.token(param.getParameterOrder(), ",");
			for(int i = 0, l = order.length; i < l; i++){
				// Order entries are one-based and shifted down while 0 stays 0, so order 2,1
				// checks indexes 1 then 0.
				int writingNo = new Cast(order[i]).cint();
				if(writingNo > 0){ /* 渡すときは配列番号を渡しているのでここで補正する。*/
					writingNo--;
				}
				if(param.get(writingNo) == null){
					continue;
				}
				Object obj = param.get(writingNo);
				if(obj == null || !obj.getClass().isArray()){ /* 配列以外の場合文字列処理での変換は行わない。*/
					continue;
				}
				
				// The first non-null array argument decides the result even when it holds no path
				// and null comes back; a non-byte array turns into empty text and also gives null.
				String str = bytesToText(i + 1, obj);  /* byte[]の値を文字列として取得*/
				/* パラメータからパス名を取得する。*/
				return extractPathFromLines(str);
			}
		}catch(Exception e){
			Logger.info("I001", e);
		}
		return removeDummyText(value, BCI_TYPE.EXTERNAL_CALL_NAMING_PARAMETER.getType());
	}
	
	/**byte[]の文字コードを基本的な文字だけの変換を行う。
	 * @param tokenNo パラメータ中の一致位置
	 * @param obj
	 * @return
	 */
	private String bytesToText(int tokenNo, Object obj){
		StringBuilder returnStr = new StringBuilder();
		if(!(obj instanceof byte[])){
			return returnStr.toString();
		}
		
		byte[] bytes = (byte[])obj;
		// isSpace starts true, so leading rejected characters add nothing, and each run of
		// rejected characters becomes one space: if - is rejected, --a--b- becomes "a b " plus a
		// newline. That trailing space lets a final .p token still match ".p ".
		boolean isSpace = true;
		String str = new String(bytes);
		for(int i = 0, ch, l = str.length(); i < l; i ++) {
			ch = str.charAt(i);
			if(isLetterOrDigitOrExtra((char)ch)){
				returnStr.append((char)ch);
				isSpace = false;
			}else
			if(!isSpace){
				returnStr.append(" ");
				isSpace = true;
			}
		}
		returnStr.append("\n");
		
		return returnStr.toString();
	}

}
