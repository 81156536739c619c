// Runs inside Maven (gmavenplus, generate-sources). Maven puts no AAR on a class path, and there is
// no Android Gradle plugin here, so this script:
//  1. unpacks each resolved AAR under target/aars and puts its classes.jar (and libs/*.jar) on the
//     class path in the AAR's place;
//  2. runs Debian's aapt once over the app's and the libraries' res, making R for the app and every
//     library package, and the resource package that Robolectric loads;
//  3. tells Robolectric where the manifest and that package are.
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler

import java.util.zip.ZipFile

def target = new File(project.build.directory)
def base = project.basedir
def frameworkRes = '/usr/share/android-framework-res/framework-res.apk'
def onClassPath = new DefaultArtifactHandler('jar')
onClassPath.addedToClasspath = true

def unzip(File zip, File dir) {
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            def out = new File(dir, e.name)
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            out.withOutputStream { it << z.getInputStream(e) }
        }
    }
}

def run(List<String> command) {
    def process = command.execute()
    def output = new StringBuilder()
    process.consumeProcessOutput(output, output)
    if (process.waitFor() != 0) {
        throw new IllegalStateException("${command[0..1].join(' ')} failed:\n$output")
    }
}

def resolved = new LinkedHashSet(project.artifacts)
def resDirs = []
def packages = []
File androidAll = null
project.artifacts.each { artifact ->
    if (artifact.artifactId == 'android-all') androidAll = artifact.file
    if (artifact.type != 'aar') return
    def dir = new File(target, "aars/${artifact.groupId}-${artifact.artifactId}-${artifact.version}")
    if (!dir.exists()) {
        unzip(artifact.file, dir)
        // aapt 10 knows only <item type="id" name="x"/>, not the newer <id name="x"/>.
        def values = new File(dir, 'res')
        if (values.directory) values.eachFileRecurse { f ->
            if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('values')) {
                f.text = f.text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
            }
        }
    }
    def res = new File(dir, 'res')
    if (res.directory && res.list().length > 0) resDirs << res
    def rTxt = new File(dir, 'R.txt')
    if (res.directory || (rTxt.file && rTxt.length() > 0)) {
        packages << (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
    }
    artifact.file = new File(dir, 'classes.jar')
    artifact.artifactHandler = onClassPath
    new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') }?.each { jar ->
        def lib = new DefaultArtifact(artifact.groupId, "${artifact.artifactId}-${jar.name}",
                artifact.version, artifact.scope, 'jar', null, onClassPath)
        lib.file = jar
        resolved << lib
    }
}
project.resolvedArtifacts = resolved

// core 1.7+ uses attributes newer than Debian's API 29 framework-res (android:lStar): a small
// extra "android" package declares every attribute of android-all past API 29 under its real id.
def ext = new File(target, 'android-ext')
def extApk = new File(target, 'android-ext.apk')
if (!extApk.exists()) {
    def loader = new URLClassLoader([androidAll.toURI().toURL()] as URL[], (ClassLoader) null)
    def attrs = loader.loadClass('android.R$attr').fields.findAll {
        def id = it.getInt(null)
        id >= 0x01010607 && id <= 0x0101FFFF
    }.sort { it.getInt(null) }
    new File(ext, 'res/values').mkdirs()
    new File(ext, 'AndroidManifest.xml').text = '<manifest package="android"/>\n'
    new File(ext, 'res/values/public.xml').text = '<resources>\n' + attrs.collect {
        "<attr name=\"${it.name}\"/><public type=\"attr\" name=\"${it.name}\" id=\"${String.format('0x%08x', it.getInt(null))}\"/>\n"
    }.join('') + '</resources>\n'
    run(['aapt', 'package', '-f', '-x', '-M', "$ext/AndroidManifest.xml", '-S', "$ext/res", '-F', extApk.path])
}

def rDir = new File(target, 'generated-sources/r')
rDir.mkdirs()
def apk = new File(target, 'resources.ap_')
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def aapt = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', manifest.path,
            '-I', frameworkRes, '-I', extApk.path, '-S', new File(base, 'src/main/res').path]
resDirs.each { aapt += ['-S', it.path] }
aapt += ['--extra-packages', packages.unique().join(':'), '-J', rDir.path, '-F', apk.path]
run(aapt)

project.addCompileSourceRoot(rDir.path)
project.addCompileSourceRoot(new File(base, 'stubs').path)
new File(target, 'tmp').mkdirs()

def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = """android_merged_manifest=${manifest.path}
android_resource_apk=${apk.path}
android_custom_package=com.calvenex.video.recovery
"""
