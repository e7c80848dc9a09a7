/*
 * Declares the app's dependency-injection component tree as nested abstract classes that Dagger
 * implements. SingletonC is the root, and its module list makes ActivityRetainedC and ServiceC its
 * children. ActivityRetainedC in turn holds ViewModelC and ActivityC, ActivityC holds FragmentC
 * and ViewC, and FragmentC holds ViewWithFragmentC, so each child can reach every binding of its
 * ancestors. A child is attached through a small module that declares it as a subcomponent and
 * binds the library's generic builder type to the child's own Builder.
 */
package com.pelvivio;

import androidx.hilt.work.HiltWrapper_WorkerFactoryModule;

import com.pelvivio.di.AuthModule;
import com.pelvivio.di.BackupModule;
import com.pelvivio.di.DatabaseModule;
import com.pelvivio.di.PrefsModule;
import com.pelvivio.di.UpdateModule;
import com.pelvivio.presentation.auth.AuthViewModel_HiltModules;
import com.pelvivio.presentation.calendar.CalendarViewModel_HiltModules;
import com.pelvivio.presentation.home.AppUpdateViewModel_HiltModules;
import com.pelvivio.presentation.home.HomeViewModel_HiltModules;
import com.pelvivio.presentation.home.ProfileViewModel_HiltModules;
import com.pelvivio.presentation.home.UpdateBannerViewModel_HiltModules;
import com.pelvivio.presentation.more.BackupViewModel_HiltModules;
import com.pelvivio.presentation.more.FamilySyncViewModel_HiltModules;
import com.pelvivio.presentation.notes.NotesViewModel_HiltModules;
import com.pelvivio.presentation.shopping.ShoppingViewModel_HiltModules;
import com.pelvivio.presentation.tasks.TaskViewModel_HiltModules;
import com.pelvivio.presentation.wishlist.WishlistViewModel_HiltModules;
import com.pelvivio.session.SessionViewModel_HiltModules;
import com.pelvivio.work.BackupWorker_HiltModule;
import com.pelvivio.work.SyncWorker_HiltModule;

import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivitySavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

/**
 * Serves only as a namespace for the nested types, and the private constructor stops it from being
 * instantiated.
 */
public final class PelviVioApp_HiltComponents {
  private PelviVioApp_HiltComponents() {
  }

  /**
   * Installed in FragmentC, this makes ViewWithFragmentC a child of the fragment component, so
   * views created with a fragment see fragment, activity and singleton bindings.
   */
  @dagger.Module(
      subcomponents = PelviVioApp_HiltComponents.ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    /**
     * Lets code that only knows ViewWithFragmentComponentBuilder obtain this tree's builder, which
     * the builder entry point implemented by FragmentC relies on.
     */
    @dagger.Binds
    ViewWithFragmentComponentBuilder bind(PelviVioApp_HiltComponents.ViewWithFragmentC.Builder builder);
  }

  @Subcomponent
  @ViewScoped
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Installed in ActivityC, so every fragment component is a child of an activity component and
   * sees its activity-scoped bindings.
   */
  @dagger.Module(
      subcomponents = PelviVioApp_HiltComponents.FragmentC.class
  )
  interface FragmentCBuilderModule {
    @dagger.Binds
    FragmentComponentBuilder bind(PelviVioApp_HiltComponents.FragmentC.Builder builder);
  }

  /**
   * The entry points let the framework read the fragment's default ViewModel factory and a
   * ViewWithFragmentC builder from an existing FragmentC.
   */
  @Subcomponent(
      modules = PelviVioApp_HiltComponents.ViewWithFragmentCBuilderModule.class
  )
  @FragmentScoped
  public abstract static class FragmentC implements FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Also installed in ActivityC, so plain views get a component directly under the activity and,
   * unlike ViewWithFragmentC, cannot see fragment bindings.
   */
  @dagger.Module(
      subcomponents = PelviVioApp_HiltComponents.ViewC.class
  )
  interface ViewCBuilderModule {
    @dagger.Binds
    ViewComponentBuilder bind(PelviVioApp_HiltComponents.ViewC.Builder builder);
  }

  /**
   * Implements no entry points, so nothing beyond the ViewComponent contract can be read from it
   * directly.
   */
  @Subcomponent
  @ViewScoped
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Installed in ActivityRetainedC rather than ActivityC, which ties each ViewModelC to the
   * retained component that survives activity recreation such as rotation.
   */
  @dagger.Module(
      subcomponents = PelviVioApp_HiltComponents.ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @dagger.Binds
    ViewModelComponentBuilder bind(PelviVioApp_HiltComponents.ViewModelC.Builder builder);
  }

  @Subcomponent(
      modules = {
          AppUpdateViewModel_HiltModules.BindsModule.class,
          AuthViewModel_HiltModules.BindsModule.class,
          BackupViewModel_HiltModules.BindsModule.class,
          CalendarViewModel_HiltModules.BindsModule.class,
          FamilySyncViewModel_HiltModules.BindsModule.class,
          HomeViewModel_HiltModules.BindsModule.class,
          NotesViewModel_HiltModules.BindsModule.class,
          ProfileViewModel_HiltModules.BindsModule.class,
          SessionViewModel_HiltModules.BindsModule.class,
          ShoppingViewModel_HiltModules.BindsModule.class,
          TaskViewModel_HiltModules.BindsModule.class,
          UpdateBannerViewModel_HiltModules.BindsModule.class,
          WishlistViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class
      }
  )
  @ViewModelScoped
  public abstract static class ViewModelC implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Installed in ActivityRetainedC, so each activity component is a child of the retained
   * component and can reach retained bindings and the view-model keys.
   */
  @dagger.Module(
      subcomponents = PelviVioApp_HiltComponents.ActivityC.class
  )
  interface ActivityCBuilderModule {
    @dagger.Binds
    ActivityComponentBuilder bind(PelviVioApp_HiltComponents.ActivityC.Builder builder);
  }

  /**
   * Implementing MainActivity_GeneratedInjector is what lets this component fill MainActivity's
   * fields. The other entry points give the framework the activity's default ViewModel factory,
   * the view-model creator, and builders for FragmentC and ViewC.
   */
  @Subcomponent(
      modules = {
          PelviVioApp_HiltComponents.FragmentCBuilderModule.class,
          PelviVioApp_HiltComponents.ViewCBuilderModule.class,
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class
      }
  )
  @ActivityScoped
  public abstract static class ActivityC implements MainActivity_GeneratedInjector, ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Installed in SingletonC, which makes ActivityRetainedC a direct child of the root.
   */
  @dagger.Module(
      subcomponents = PelviVioApp_HiltComponents.ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @dagger.Binds
    ActivityRetainedComponentBuilder bind(
        PelviVioApp_HiltComponents.ActivityRetainedC.Builder builder);
  }

  /**
   * Holds one key module per view model, matching the binds modules in ViewModelC, so the set of
   * injectable view model types is known at this level before any ViewModelC exists. The
   * saved-state and lifecycle modules add their bindings here. The entry points let the component
   * manager obtain an ActivityC builder and the retained lifecycle.
   */
  @Subcomponent(
      modules = {
          PelviVioApp_HiltComponents.ViewModelCBuilderModule.class,
          PelviVioApp_HiltComponents.ActivityCBuilderModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          AppUpdateViewModel_HiltModules.KeyModule.class,
          AuthViewModel_HiltModules.KeyModule.class,
          BackupViewModel_HiltModules.KeyModule.class,
          CalendarViewModel_HiltModules.KeyModule.class,
          FamilySyncViewModel_HiltModules.KeyModule.class,
          HomeViewModel_HiltModules.KeyModule.class,
          NotesViewModel_HiltModules.KeyModule.class,
          ProfileViewModel_HiltModules.KeyModule.class,
          SessionViewModel_HiltModules.KeyModule.class,
          ShoppingViewModel_HiltModules.KeyModule.class,
          TaskViewModel_HiltModules.KeyModule.class,
          UpdateBannerViewModel_HiltModules.KeyModule.class,
          WishlistViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivitySavedStateHandleModule.class
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Installed in SingletonC, so each service component is a child of the root and sees singleton
   * bindings but no activity bindings.
   */
  @dagger.Module(
      subcomponents = PelviVioApp_HiltComponents.ServiceC.class
  )
  interface ServiceCBuilderModule {
    @dagger.Binds
    ServiceComponentBuilder bind(PelviVioApp_HiltComponents.ServiceC.Builder builder);
  }

  /**
   * Installs no builder modules, so no component can be created beneath a service component.
   */
  @Subcomponent
  @ServiceScoped
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  @Component(
      modules = {
          ApplicationContextModule.class,
          AuthModule.class,
          BackupModule.class,
          BackupWorker_HiltModule.class,
          DatabaseModule.class,
          PelviVioApp_HiltComponents.ActivityRetainedCBuilderModule.class,
          PelviVioApp_HiltComponents.ServiceCBuilderModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          HiltWrapper_WorkerFactoryModule.class,
          PrefsModule.class,
          SyncWorker_HiltModule.class,
          UpdateModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements PelviVioApp_GeneratedInjector, FragmentGetContextFix.FragmentGetContextFixEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent, GeneratedComponent {
  }
}
