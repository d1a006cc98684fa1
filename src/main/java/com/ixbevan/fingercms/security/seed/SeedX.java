package com.ixbevan.fingercms.security.seed;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * SEED 128비트 블록 암호(16바이트 한 블록). 암호 연산은 BouncyCastle 의 SEEDEngine 이 한다.
 * 짧은 데이터는 0 바이트로 채우고, 키는 앞 16바이트를 쓴다.
 */
public class SeedX {

	private static final int BLOCK = 16;

	/**
	 * SEEDEngine 이 라운드키를 스스로 만들므로, 라운드키 배열의 앞 네 워드에 16바이트 사용자 키를 담아 둔다.
	 */
	public static void SeedRoundKey(int[] pdwRoundKey, byte[] pbUserKey) {
		ByteBuffer.wrap(Arrays.copyOf(pbUserKey, BLOCK)).asIntBuffer().get(pdwRoundKey, 0, BLOCK / 4);
	}

	public static void SeedEncrypt(byte[] pbData, int[] pdwRoundKey, byte[] pbCipher) {
		process(true, pbData, pdwRoundKey, pbCipher);
	}

	public static void SeedDecrypt(byte[] pbCipher, int[] pdwRoundKey, byte[] pbData) {
		process(false, pbCipher, pdwRoundKey, pbData);
	}

	private static void process(boolean encrypt, byte[] in, int[] pdwRoundKey, byte[] out) {
		byte[] key = new byte[BLOCK];
		ByteBuffer.wrap(key).asIntBuffer().put(pdwRoundKey, 0, BLOCK / 4);

		SEEDEngine engine = new SEEDEngine();
		engine.init(encrypt, new KeyParameter(key));
		engine.processBlock(Arrays.copyOf(in, BLOCK), 0, out, 0);
	}
}
