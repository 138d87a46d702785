package pt.gan;

import android.widget.ArrayAdapter;

import pt.gan.bean.Headlines;

/**
 * Contrato que qualquer activity tem que estar apto a cumprir.
 *
 */
public interface MainActivityInterface {

	/**
	 * Registar os adaptadores http que obtêm conteudo
	 * através de URl's.
	 */
	public abstract void registerHttpAdapters();

	/**
	 * Retorna o adapter usado pela listview principal.
	 * @return
	 */
	public ArrayAdapter<Headlines> getAdapter();

	/**
	 * Retorna o main layout. Verificar e colocar specifico pois depende da plataforma.
	 * @return
	 */
	public int getMainViewId();

	/**
	 * Retorna o Id do ecra splash.
	 * @return
	 */
	public int getSplashViewId();

	/**
	 * retorna o linear layout que contem a representação dos temas
	 * @return
	 */
	public int getTemasViewId();

}
