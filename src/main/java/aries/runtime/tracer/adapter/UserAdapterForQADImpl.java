/*
 * Determines the user of a traced call either from the call's return value or from a byte-array
 * argument holding a login command. parse picks the first array argument in parameter order, and
 * bytesToText flattens it to one space-separated line. extractUserFromLines with extractLastToken
 * then take the last word of a line containing .UsrLogin. With no parameter order, the value
 * passes through removeDummyText.
 */
package aries.runtime.tracer.adapter;

import aries.base.ParameterWrapper;
import aries.base.log.Logger;
import aries.control.bci.BCI_TYPE;
import aries.runtime.IAdapterUser;
import aries.util.Cast;
import aries.util.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

/**QAD用ユーザーセット。
 * setUserByReturnでリターン値からユーザーを取得
 * setUserByParameterでプロシジャー引数のログインSQL（.UsrLogin）を使う。
**/
public class UserAdapterForQADImpl 
	extends AbstractDefaultAdapter
	implements IAdapterUser {
	
	@Override
	public String setUserByParameter(String value, ParameterWrapper wrap) {
		return parse(value, wrap);
	}

	/**
	 * A String is returned as is, any other non-null object through toString, and null stays null.
	 */
	@Override
	public String setUserByReturn(String value, Object returnObj) {
		if(returnObj instanceof String){
			return (String)returnObj;
		}else
		if(returnObj != null){
			return returnObj.toString();
		}
		return null;
	}

	/**parameterOrderの順にパラメータを調べ、最初の配列パラメータからユーザーを取得する。
	 */
	protected String parse(String value, ParameterWrapper param){
		if(param == null || param.getParameterOrder() == null){
			return removeDummyText(value, BCI_TYPE.EXTERNAL_CALL_NAMING_PARAMETER.getType());
		}
		try{
			String[] order = StringUtils.token(param.getParameterOrder(), ",");
			for(int i = 0, l = order.length; i < l; i++){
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
				
				// As in the QAD service name adapter, the first non-null array argument decides
				// the result even if it holds no login line.
				String str = bytesToText(i + 1, obj);  /* byte[]の値を文字列として取得*/
				/* パラメータからユーザーを取得する。*/
				return extractUserFromLines(str);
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
	
	/**paramにSQLが含まれている場合、SQLを分析してuserを返す。（SQLが含まれていない場合はnull）
	 * @param sql
	 * @return　sqlからコールするユーザー。
	 * @throws IOException
	 */
	private String extractUserFromLines(String sql) throws IOException{
		String pathName = null;
		BufferedReader br = new BufferedReader(new StringReader(sql));
		String lineSQL;
		while((lineSQL = br.readLine()) != null){
			// The trailing space in the match requires another word after .UsrLogin; later
			// matching lines overwrite earlier ones.
			if(!lineSQL.contains(".UsrLogin ")){
				continue;
			}
			pathName = extractLastToken(lineSQL);
		}
		return pathName;
	}


	/**sqlからユーザーをtokenで分解して参照して返す。
	 * @param lineSQL
	 * @return　sqlからユーザー。
	 */
	private String extractLastToken(String lineSQL) {
		String pathName = null;
		String[] tk = lineSQL.split(" ");
		// Needs at least four space-separated tokens. split drops trailing empty strings, so the
		// space bytesToText leaves at the end never becomes the last token, e.g. "a b.UsrLogin c d
		// " yields d.
		if(tk.length > 3){
			pathName = tk[tk.length - 1];
		}
		return pathName;
	}
	
}
