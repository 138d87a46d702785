package pt.gan;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;

import pt.gan.bean.Headlines;
import pt.gan.buttons.TemaButtonArray;
import pt.gan.http.HttpAdapterInterface;
import pt.gan.http.HttpAdapterRegistry;
import pt.gan.http.HttpClientException;
import pt.gan.navigation.NavigationCache;
import pt.gan.utils.ActivityUtils;
import pt.gan.utils.ApplicationContext;

/**
 * Activity principal responsavel por regular toda a logica comum as varias vistas do gan.
 */
public abstract class MainActivity extends ListActivity implements
		MainActivityInterface {

	/**
	 * Indicador de botao que foi premido (PAGE_REFRESH: todas, PAGE_DOWN: anterior, PAGE_UP:
	 * seguinte)
	 */
	protected int buttonPressed = NavigationCache.PAGE_REFRESH;

	/**
	 * Ecra splash mostrado enquanto o primeiro conteudo e carregado.
	 */
	protected View splashScreen = null;

	/**
	 * Progress dialog mostrado enquanto se carregam os headlines.
	 */
	protected ProgressDialog m_ProgressDialog = null;

	/**
	 * Footer p/ paginação
	 */
	protected View footerView = null;

	/**
	 * Adapter usado pela listview principal
	 */
	protected ArrayAdapter<Headlines> m_adapter;

	/**
	 * Task para carregar conteudo da listview
	 */
	protected LoadListViewContentTask mLoadListViewContentTask = null;

	/**
	 * Task para carregar conteudo da das imagens preview da listview
	 */
	protected LoadThumbnailContentTask mLoadThumbnailContentTask = null;

	/**
	 * Lista de headlines a ser populada a partir da fonte de informação do
	 * tema
	 */
	protected ArrayList<Headlines> m_headlines = null;

	/**
	 * Deslocamento actual.
	 */
	protected int pageNumber = 0;

	/**
	 * Quando activa, as preferências sao recarregadas ao regressar a activity.
	 */
	protected boolean isConfigMenuActive = false;

	/**
	 * Privitilegio de pressionar tema - bloquear se arrancou para navegar
	 */
	protected boolean isPermittedToPressTema = true;

	/**
	 * Ciclo de vida da activity. Instanciação de componentes, tratamento de clicks, etc.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Utilizar layout enunciado na dependencia derivada.
		// Para todos os efeitos esta class é considerada a main activity
		setContentView(getMainViewId());

		// Definir os adaptadores http.
		registerHttpAdapters();

		// Inicializar o application context
		ApplicationContext.getInstance().initializeContext(getApplicationContext());

		// Definir qual botão que leva a um refresh simples da informação.
		buttonPressed = NavigationCache.PAGE_REFRESH;

		// Utilizar ecra splash inicial, definido pela classe derivada.
		splashScreen = findViewById(getSplashViewId());
		splashScreen.startAnimation(ActivityUtils.getAnimation());

		// Validar que temos online
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// When offline, only an exit dialog is shown. footerView, m_adapter and the list task all
		// stay null, and no content is loaded.
		if (!ActivityUtils.isOnline(connectivityManager)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
			.setIcon(R.drawable.icon)
			.setTitle(
					getResources().getString(R.string.msg_not_online))
					.setPositiveButton(
							getResources().getString(
									R.string.label_button_sair),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog, int id) {
											finish();
										}
									});
			AlertDialog alert = builder.create();
			alert.show();
		}
		else {
			initializeScreen();
			// The footer stays hidden and "previous" is invisible until the first page has loaded,
			// since page 0 has no previous page.
			footerView.setVisibility(View.GONE);
			footerView.findViewById(R.id.footButtonPrevious).setVisibility(Button.INVISIBLE);
			m_headlines = new ArrayList<Headlines>();
			m_adapter = getAdapter();
			setListAdapter(m_adapter);

			// Inicializar a task asincrona que vai popular a listview.
			initListViewContent();
		}
	};

	/**
	 * Inicializar task para popular a listview. Apenas se nao estiver a executar.
	 */
	private void initListViewContent() {
		if (mLoadListViewContentTask == null
				|| mLoadListViewContentTask.getStatus() == AsyncTask.Status.FINISHED) {
			// An AsyncTask instance can execute only once, so a fresh one is created. While a task
			// is PENDING or RUNNING this call does nothing, so a second request during a load
			// starts no second load. The field is set before execute, as doInBackground checks it.
			mLoadListViewContentTask = new LoadListViewContentTask();
			mLoadListViewContentTask.execute();
		}
	};

	/**
	 * Cancelar a task que popula a listview, se estiver a correr.
	 */
	private void cancelLoadListViewContent() {
		if (mLoadListViewContentTask != null
				&& mLoadListViewContentTask.getStatus() == AsyncTask.Status.RUNNING) {
			// Nulling the field as well as cancelling makes isNotCanceledLoadListViewContent false
			// at once. Both doInBackground and onPostExecute check that method before touching the
			// list.
			mLoadListViewContentTask.cancel(true);
			mLoadListViewContentTask = null;
		}
	}

	/**
	 * True: as tasks para carregar conteudo na listview podem executar.
	 * False: a task nao existe ou foi cancelada.
	 */
	private boolean isNotCanceledLoadListViewContent() {
		return mLoadListViewContentTask != null
				&& !mLoadListViewContentTask.isCancelled();
	}

	/**
	 * Inicializar task para popular as imagens da listview. Apenas se nao estiver a executar.
	 */
	private void initThumbnailContent() {
		if (mLoadThumbnailContentTask == null
				|| mLoadThumbnailContentTask.getStatus() == AsyncTask.Status.FINISHED) {
			mLoadThumbnailContentTask = new LoadThumbnailContentTask();
			mLoadThumbnailContentTask.execute();
		}
	}

	/**
	 * Cancelar a task que carrega as thumbnails, se estiver a correr.
	 */
	private void cancelLoadThumbnailContent() {
		if (mLoadThumbnailContentTask != null
				&& mLoadThumbnailContentTask.getStatus() == AsyncTask.Status.RUNNING) {
			mLoadThumbnailContentTask.cancel(true);
			mLoadThumbnailContentTask = null;
		}
	}

	/**
	 * True: a task para carregar as thumbnails pode executar.
	 * False: a task nao existe ou foi cancelada.
	 */
	private boolean isNotCanceledLoadThumbnailContent() {
		return mLoadThumbnailContentTask != null
				&& !mLoadThumbnailContentTask.isCancelled();
	}

	/**
	 * Inicializar o screen, botoes, listeners, etc.
	 */
	private void initializeScreen() {

		ActivityUtils.loadTemas((LinearLayout) findViewById(getTemasViewId()));

		// Iniciar Preferences
		ActivityUtils.loadPreferences();

		// Instanciar footer na listView
		ListView lView = (ListView) findViewById(android.R.id.list);
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The footer must be added to the list before setListAdapter is called, because older
		// Android versions reject addFooterView after an adapter is set. onCreate and
		// onConfigurationChanged both keep that order.
		footerView = li.inflate(R.layout.footer_list, null, false);
		lView.addFooterView(footerView);
	};

	/**
	 * Obter os headlines do tema selecionado. Dependendo do tema, a informação
	 * esta disponivel numa url diferente e e obtida pelo adapter http associado ao tema.
	 */
	private void getHeadlines() {

		HttpAdapterInterface adapter = HttpAdapterRegistry
				.getInstance().get(
						TemaButtonArray.getInstance().getSelectedButton()
						.getSourceType());
		String urlString = TemaButtonArray.getInstance().getSelectedButton()
		.getUrl();
		try {
			// The adapter's result replaces the list, and the cast assumes it returns an
			// ArrayList. If any of the caught exceptions is thrown, m_headlines keeps the list
			// that startNewListView emptied. onPostExecute then takes the no-news branch.
			m_headlines = (ArrayList<Headlines>) adapter.getHeadlines(urlString, buttonPressed);
		} catch (ClientProtocolException e) {
			Log.e("ClientProtocolException", (e.getMessage() != null ? e
					.getMessage() : "Erro"));
		} catch (IOException e) {
			Log.e("IOException", (e.getMessage() != null ? e.getMessage()
					: "Erro"));
		} catch (HttpClientException e) {
			Log.e("HttpClientException", (e.getMessage() != null ? e
					.getMessage() : "Erro"));
		}
	}

	/**
	 * Evento de click num botao de tema. Seleciona o tema e recarrega a listview
	 * a partir da primeira pagina.
	 *
	 * @param view
	 */
	public void openList(View view) {
		if (isPermittedToPressTema) {
			// This is set back to true only at the end of a successful onPostExecute. Theme clicks
			// are ignored until the current load completes.
			isPermittedToPressTema = false;

			// Por defeito ver os headlines todos inicialmente.
			buttonPressed = NavigationCache.PAGE_REFRESH;
			TemaButtonArray.getInstance().setSelected((String) view.getTag());

			// Inicializar navegação entre temas.
			// Importante - navegação dentro da listview por tema.
			initializeNavigation();

			// Iniciar o processo de meter conteudo na listview -
			// depois de inicializar o estado da navegação limpa.
			startNewListView();
		}
	}

	/**
	 * Evento de click no botao de navegação anterior
	 */
	public void openPrevious(View view) {
		buttonPressed = NavigationCache.PAGE_DOWN;
		// Going back from page 1 gives 0, the first page, where the previous button is hidden.
		pageNumber--;

		// Esconder botoes de navegacao (footer).
		footerView.setVisibility(View.GONE);
		if (pageNumber == 0) {
			// Na primeira pagina nao ha botao anterior.
			footerView.findViewById(R.id.footButtonPrevious).setVisibility(
					Button.INVISIBLE);
		}

		// Colocar novos feeds na listView.
		startNewListView();
	}

	/**
	 * Evento de click no botao de navegação seguinte
	 */
	public void openNext(View view) {
		buttonPressed = NavigationCache.PAGE_UP;
		pageNumber++;

		// Esconder botoes de navegacao e mostrar o botao anterior(footer).
		footerView.setVisibility(View.GONE);
		// Any page reached by "next" is at least page 1, so the previous button is always shown
		// here.
		footerView.findViewById(R.id.footButtonPrevious).setVisibility(
				Button.VISIBLE);

		// Colocar novos feeds na listView.
		startNewListView();

	}

	/**
	 * Inicializar a navegação inicial. Colocar a 0 e por enquanto esconder o footer da listview.
	 */
	private void initializeNavigation() {
		pageNumber = 0;
		footerView.setVisibility(View.GONE);
		footerView.findViewById(R.id.footButtonPrevious).setVisibility(
				Button.INVISIBLE);
	}

	/**
	 * Instanciar nova listview.
	 *
	 * * Parar a task das thumbnails se estiver a correr
	 * * Limpar o adaptador
	 * * Iniciar a task.
	 *
	 */
	private void startNewListView() {
		// This stops thumbnails for the previous page from being applied to the items of the new
		// one. It comes before the list is cleared, so that a thumbnail task still reading the
		// list fails as a cancelled task, which reports nothing, and not as a crash.
		cancelLoadThumbnailContent();

		if (m_headlines != null) {
			m_headlines.clear();
		}
		if (m_adapter != null) {
			m_adapter.clear();
		}

		// The page number is stored before loading. The showButtonNext/showButtonPrevious checks
		// in onPostExecute and onConfigurationChanged read the cached navigation state.
		NavigationCache.getInstance().setPageNumber(pageNumber);

		// The message joins the theme name and the resource text with no separator, since
		// ADD_2_STRINGS places them side by side.
		m_ProgressDialog = ActivityUtils
				.createWaitScreen(
						this,
						MessageFormat
						.format(GANConstants.ADD_2_STRINGS,
								TemaButtonArray.getInstance()
								.getSelectedButton().getName(),
								getResources()
								.getString(
										R.string.msg_dialog_noticias)),
										getResources().getString(
												R.string.msg_dialog_title));

		// The next button is reset to visible before each load. onPostExecute hides it again when
		// the result is empty or the cache reports no next page.
		footerView.findViewById(R.id.footButtonNext).setVisibility(View.VISIBLE);

		initListViewContent();
	}
	/**
	 * Esta class serve para obter os headlines de Feed e inserir na list view.
	 *
	 */
	private class LoadListViewContentTask extends AsyncTask<Void, Void, Void> {

		// Obter conteudo da listview
		protected Void doInBackground(Void... args) {
			// getHeadlines only runs if this task is still the current, uncancelled one. A null
			// field also counts as cancelled, because cancelLoadListViewContent clears it.
			if (isNotCanceledLoadListViewContent()) {
				getHeadlines();
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			// Cancelling the list task also stops any thumbnail loading tied to it.
			cancelLoadThumbnailContent();
		}

		/**
		 * Colocar os headlines obtidos na listview e atualizar a navegacao.
		 */
		@Override
		protected void onPostExecute(Void unused) {

			if (isNotCanceledLoadListViewContent()) {
				// A null or empty result hides the next button and shows a toast with the theme
				// name followed by the no-news message.
				if (m_headlines != null && m_headlines.size() > 0) {
					for (int i = 0; i < m_headlines.size(); i++) {
						m_adapter.add(m_headlines.get(i));
					}
				} else {
					footerView.findViewById(R.id.footButtonNext)
					.setVisibility(Button.INVISIBLE);

					// Lancar Toast sobre não existir noticias para a fonte
					Toast toast = Toast
					.makeText(
							ApplicationContext
							.getInstance().getContext(),
							TemaButtonArray.getInstance().getSelectedButton().getName()
									+ " "
									+ ApplicationContext.getInstance().getContext()
											.getResources().getString(R.string.msg_without_news),
											Toast.LENGTH_SHORT);

					toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
					toast.show();
				}

				// tratar navegação
				if (!NavigationCache.getInstance().showButtonNext())
					footerView.findViewById(R.id.footButtonNext).setVisibility(
							Button.INVISIBLE);

				if (NavigationCache.getInstance().showButtonPrevious())
					footerView.findViewById(R.id.footButtonPrevious)
					.setVisibility(Button.VISIBLE);

				// This only matters after the first load. Clearing and hiding an already hidden
				// splash has no further effect.
				splashScreen.clearAnimation();
				splashScreen.setVisibility(View.GONE);

				// Remover o ecra de espera
				if (m_ProgressDialog != null)
					m_ProgressDialog.dismiss();

				// Mostrar os botões de navegacao
				footerView.setVisibility(View.VISIBLE);

				m_adapter.notifyDataSetChanged();

				isPermittedToPressTema = true;

				// Invocar task para preview da noticia.
				initThumbnailContent();
			}
		}
	}

	/**
	 * Esta class serve para obter as thumbnail dos headlines do Feed e atualizar
	 * o respectivo item no adapter.
	 */
	private class LoadThumbnailContentTask extends AsyncTask<Void, Object, Void> {

		private String tagButton = null;
		private Headlines headline = null;

		// Obter thumbnails dos headlines para atualizar o item individualmente no adaptador.
		// Os erros sao apenas registados no log, sem informar o user.
		@Override
		protected Void doInBackground(Void... args) {
			if (isNotCanceledLoadThumbnailContent() && m_headlines != null
					&& m_headlines.size() > 0) {
				// Guardar o tema selecionado, pois durante a execucao o tema pode mudar
				// De forma a verificar se da update ou nao.
				tagButton = (TemaButtonArray.getInstance().getSelectedButton() != null ? TemaButtonArray
						.getInstance().getSelectedButton().getTag().toString()
						: "");

				for (int i = 0; i < m_headlines.size(); i++) {
					headline = m_headlines.get(i);

					try {

						if (isNotCanceledLoadThumbnailContent()
								&& headline.getDetailUrl() != null
								&& headline.getDetailUrl().trim().length() > 0
								&& TemaButtonArray.getInstance()
								.getSelectedButton() != null) {
							HttpAdapterInterface adapter = HttpAdapterRegistry
									.getInstance()
									.get(TemaButtonArray.getInstance()
											.getSelectedButton().getSourceType());
							adapter.populateThumbnail(headline);
							// The index is autoboxed to Integer and read back as arg[1]. It
							// assumes the adapter holds the headlines in the same order as
							// m_headlines, which onPostExecute adds in order.
							this.publishProgress(headline, i);
						}
					} catch (ClientProtocolException e) {
						// nao mostrar a dialog pois nao causa impacto no normal funcionamento da app.
						Log.e("error loading Thumbnail", m_headlines.get(i)
								.getDetailUrl());
						Log.e("error", e.getMessage() != null ? e.getMessage() : "Erro");
					} catch (IOException e) {
						// nao mostrar a dialog pois nao causa impacto no normal funcionamento da app.
						Log.e("error loading Thumbnail", m_headlines.get(i)
								.getDetailUrl());
						Log.e("error", e.getMessage() != null ? e.getMessage() : "Erro");
					} catch (HttpClientException e) {
						// nao mostrar a dialog pois nao causa impacto no normal funcionamento da app.
						Log.e("error loading Thumbnail", m_headlines.get(i)
								.getDetailUrl());
						Log.e("error", e.getMessage() != null ? e.getMessage() : "Erro");
					}
					// no fim nao ha Headlines, invalido
					if (m_headlines == null)
						return null;
				}
			}
			return null;
		}

		// Substituir no objecto correspondente da listview a respectiva thumbnail,
		// na main thread, cada vez que o doInBackground invocar o publishProgress
		protected void onProgressUpdate(Object... arg) {
			// Obter indice do imagem preview para colocar a imagem no sitio certo
			int headlineIndex = (Integer) arg[1];

			// Verificar que nao houve mudança de conteudo da listview
			if (isNotCanceledLoadThumbnailContent()
					&& TemaButtonArray.getInstance().getSelectedButton() != null
					&& tagButton.equals(TemaButtonArray.getInstance()
							.getSelectedButton().getTag().toString())
							&& m_headlines != null
							&& m_headlines.size() > headlineIndex) {

				// The size check is made against m_headlines, not the adapter. Both are filled
				// together in onPostExecute and cleared together in startNewListView.
				m_adapter.getItem(headlineIndex).setThumbnail(
						((Headlines) arg[0]).getThumbnail());
				m_adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Recriar o layout quando a configuracao muda, mantendo o adapter
	 * e o estado da navegacao.
	 *
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		setContentView(getMainViewId());

		// The new layout brings a fresh splash view, which is hidden here. The splashScreen field
		// still points to the view from the old layout.
		findViewById(getSplashViewId()).setVisibility(View.GONE);

		// Reinicializar todo o estado comum ao framework base
		String selectedTag = TemaButtonArray.getInstance().getSelectedTag();
		TemaButtonArray.getInstance().clear();

		// Reutilizar metodo de inicializacao de elementos comuns.
		initializeScreen();
		// loadTemas selects theme "0"; the theme whose list is on screen stays selected.
		TemaButtonArray.getInstance().setSelected(selectedTag);

		// Reiniciar a listview
		setListAdapter(m_adapter);

		// The footer is rebuilt from the cached navigation state instead of reloading the page.
		if (!NavigationCache.getInstance().showButtonNext())
			footerView.findViewById(R.id.footButtonNext).setVisibility(
					Button.INVISIBLE);

		if (NavigationCache.getInstance().showButtonPrevious())
			footerView.findViewById(R.id.footButtonPrevious).setVisibility(
					Button.VISIBLE);
		else
			footerView.findViewById(R.id.footButtonPrevious).setVisibility(
					Button.INVISIBLE);

		footerView.setVisibility(View.VISIBLE);
	}

	/**
	 * Ciclo de vida. Operacao invocada quando a aplicacao é reaberta.
	 * Recarrega as preferências se o menu de configuração esteve activo.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is reset first, so preferences are reloaded only once per return from the
		// configuration menu.
		if (isConfigMenuActive) {
			isConfigMenuActive = false;
			// reiniciar o estado da app
			ActivityUtils.loadPreferences();
		}
	}

	/**
	 * Criacao da barra de menu
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// This adds one item with group 1, id 1 and order 1.
		menu.add(1, 1, 1,
				(getResources().getString(R.string.menu_button0)));
		return true;
	}

	/**
	 * Apenas um dialogo que permite sair ou fazer navigate to publisher url
	 */
	public void onBackPressed() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The dialog cannot be dismissed with back. The user must pick exit, open the store page,
		// or cancel.
		builder.setMessage(getResources().getString(R.string.exit_app_title)).setCancelable(
				false).setPositiveButton(getResources().getString(R.string.exit_app_button0),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				}).setNeutralButton(getResources().getString(R.string.exit_app_button1),
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW,
								Uri
								.parse("https://market.android.com/developer?pub=Sample+Publisher"));
						startActivity(browserIntent);
						dialog.cancel();
					}
				}).setNegativeButton(
						getResources().getString(
								R.string.exit_app_button2),
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Parar as tasks que populam a listview e as thumbnails, fechar o ecra de espera e limpar os
	 * botoes de tema.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling the load task after the activity is destroyed keeps onPostExecute from
		// touching views that are gone. onPostExecute then never dismisses the wait screen, so it
		// is dismissed here.
		cancelLoadListViewContent();
		cancelLoadThumbnailContent();
		if (m_ProgressDialog != null)
			m_ProgressDialog.dismiss();
		TemaButtonArray.getInstance().clear();
	}

}
