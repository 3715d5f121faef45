/*
 * Holds the class names of statement, prepared statement, callable statement and result set
 * objects chosen for profiling, plus static sets of method names and descriptors that all
 * instances share. A subclass refresh clears every set, loads names from configuration, optionally
 * adds its own, and then merges the four category sets into allSqlNames. The merge must come after
 * all additions, since allSqlNames only picks up the names present when it runs. The static sets
 * are filled once at class initialization, and a configuration flag read at that moment decides
 * whether the parameter-name variants are included.
 */
package aries.control.bci.pointcut;

import aries.base.config.ConfigCache;
import aries.control.IPointCut;
import aries.util.StringSet;

/**
 * プロファイリング対象SQLオブジェクトを選択するポイントカットの基底クラス。
 * プロファイリング対象SQLオブジェクト = プロファイリングフィルタ登録済みSQLオブジェクトを意味する。
 * SQLオブジェクトのクラス名の保持のみを行う。
 */
public abstract class AbstractProfileSqlPointCut implements IPointCut {

	/**
	 * プロファイリング対象SQLオブジェクトとなるクラス名の集合。
	 * この集合には、statementNames〜resultSetNamesの全クラスが含まれている。
	 */
	StringSet allSqlNames = new StringSet();

	/**
	 * java.sql.Statementフィルタ登録済みクラス名の集合
	 */
	StringSet statementNames = new StringSet();

	/**
	 * java.sql.PreparedStatementフィルタ登録済みクラス名の集合
	 */
	StringSet preparedStatementNames = new StringSet();

	/**
	 * java.sql.CallableStatementフィルタ登録済みクラス名の集合
	 */
	StringSet callableStatementNames = new StringSet();

	/**
	 * java.sql.ResultSetフィルタ登録済みクラス名の集合
	 */
	StringSet resultSetNames = new StringSet();

	/**
	 * プロファイリング対象の setX / setXXX メソッド定義
	 */
	public static final StringSet setParameterApi = new StringSet();

	/**
	 * プロファイリング対象の setX / setXXX メソッド定義 for ORACLE
	 */
	public static final StringSet setParameterApiForOracle = new StringSet();

	/**
	 * SQL実行メソッド定義
	 */
	public static final StringSet exec = new StringSet();

	static {
		// ステートメント実行系のAPI登録
		exec.put("execute");
		// Plain method names without descriptors, unlike setParameterApi, whose entries carry a
		// JVM descriptor.
		exec.put("executeQuery");
		exec.put("executeUpdate");
		exec.put("executeBatch");

		// setXXX系のAPI情報登録
		setParameterApi.put("setNull(II)V");
		setParameterApi.put("setByte(IB)V");
		setParameterApi.put("setBoolean(IZ)V");
		setParameterApi.put("setShort(IS)V");
		setParameterApi.put("setInt(II)V");
		setParameterApi.put("setFloat(IF)V");
		// スカラ型
		setParameterApi.put("setLong(IJ)V");
		setParameterApi.put("setDouble(ID)V");
		setParameterApi.put("setBigDecimal(ILjava/math/BigDecimal;)V");
		// オブジェクト型
		setParameterApi.put("setObject(ILjava/lang/Object;)V");
		setParameterApi.put("setObject(ILjava/lang/Object;I)V");
		setParameterApi.put("setObject(ILjava/lang/Object;II)V");
		setParameterApi.put("setString(ILjava/lang/String;)V");
		setParameterApi.put("setDate(ILjava/sql/Date;)V");
		setParameterApi.put("setTime(ILjava/sql/Time;)V");
		setParameterApi.put("setTimestamp(ILjava/sql/Timestamp;)V");
		// LOB型
		setParameterApi.put("setBlob(ILjava/sql/Blob;)V");
		setParameterApi.put("setClob(ILjava/sql/Clob;)V");
		setParameterApi.put("setURL(ILjava/net/URL;)V");
		setParameterApi.put("setNString(ILjava/lang/String;)V");

		// 設定が有効な場合のみ、パラメータ名指定のAPIも対象とする
		if (ConfigCache.getBoolean("use_callablestatement_parameter_name")) {
			// These overloads take a String parameter name in place of the index, as in
			// setInt(Ljava/lang/String;I)V. The flag is read only once, at class initialization,
			// so changing it later neither adds nor removes these entries.
			setParameterApi.put("setNull(Ljava/lang/String;I)V");
			setParameterApi.put("setByte(Ljava/lang/String;B)V");
			setParameterApi.put("setBoolean(Ljava/lang/String;Z)V");
			setParameterApi.put("setShort(Ljava/lang/String;S)V");
			setParameterApi.put("setInt(Ljava/lang/String;I)V");
			setParameterApi.put("setFloat(Ljava/lang/String;F)V");
			// スカラ型
			setParameterApi.put("setLong(Ljava/lang/String;J)V");
			setParameterApi.put("setDouble(Ljava/lang/String;D)V");
			setParameterApi.put("setBigDecimal(Ljava/lang/String;Ljava/math/BigDecimal;)V");
			// オブジェクト型
			setParameterApi.put("setObject(Ljava/lang/String;Ljava/lang/Object;)V");
			setParameterApi.put("setObject(Ljava/lang/String;Ljava/lang/Object;I)V");
			setParameterApi.put("setObject(Ljava/lang/String;Ljava/lang/Object;II)V");
			setParameterApi.put("setString(Ljava/lang/String;Ljava/lang/String;)V");
			setParameterApi.put("setDate(Ljava/lang/String;Ljava/sql/Date;)V");
			setParameterApi.put("setTime(Ljava/lang/String;Ljava/sql/Time;)V");
			setParameterApi.put("setTimestamp(Ljava/lang/String;Ljava/sql/Timestamp;)V");
			setParameterApi.put("setURL(Ljava/lang/String;Ljava/net/URL;)V");
			setParameterApi.put("setNString(Ljava/lang/String;Ljava/lang/String;)V");
		}


	}

	/**
	 * 設定からプロファイリング対象SQLオブジェクトのクラス名を読み込む
	 */
    void loadProfileSqlNames() {
        // Names are added without clearing, so calling this without clearProfileSqlNames first
        // keeps names from earlier loads; allSqlNames is not touched here.
        for (String classname : ConfigCache.getValues("profile_sql_statement")) {
            statementNames.put(classname);
        }
        for (String classname : ConfigCache.getValues("profile_sql_preparedstatement")) {
            preparedStatementNames.put(classname);
        }
        for (String classname : ConfigCache.getValues("profile_sql_callablestatement")) {
            callableStatementNames.put(classname);
        }
        for (String classname : ConfigCache.getValues("profile_sql_resultset")) {
            resultSetNames.put(classname);
        }
    }

	/**
	 * プロファイリング対象SQLオブジェクトのクラス名保持用バッファをクリアする。
	 */
	protected void clearProfileSqlNames() {
		// allSqlNames is cleared as well; otherwise names dropped from configuration would survive
		// in it past the next merge.
		allSqlNames.clear();
		statementNames.clear();
		preparedStatementNames.clear();
		callableStatementNames.clear();
		resultSetNames.clear();
	}

	/**
	 * プロファイリング対象SQLオブジェクトのクラス名を全て要素に持つ {@literal allSqlNames} にクラス名を追加する。
	 */
	void mergeProfileSqlNames() {
		// Adds only and never removes, which is why clearProfileSqlNames empties allSqlNames
		// before each rebuild.
		allSqlNames.putAll(statementNames);
		allSqlNames.putAll(preparedStatementNames);
		allSqlNames.putAll(callableStatementNames);
		allSqlNames.putAll(resultSetNames);
	}
}
